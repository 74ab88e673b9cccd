/*
 * Runs the main client home menu. It lists the player's homes in a scrollable page, and each row
 * has teleport, emergency and accelerate buttons; tabs lead to the player-teleport and
 * death-location screens, and bottom buttons lead to create and delete screens. Home data comes
 * from ClientHomeDataManager through a listener registered in init and is copied into HomeEntry
 * snapshots. The server is asked for the list on init and every TICK_RATE ticks. Every update,
 * scroll step or init clears and rebuilds all widgets in refreshButtons, and scrollOffset counts
 * entries rather than pixels. The listener is removed in onClose and before a normal teleport
 * closes the menu.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.HomeListRequestPacket;
import com.ixvivex.simplygohome.network.HomeListResponsePacket;
import com.ixvivex.simplygohome.network.TeleportRequestPacket;
import com.ixvivex.simplygohome.util.DimensionRules;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * The main Home Menu GUI screen that displays:
 * - A button to set a new home
 * - A button to delete existing homes
 * - A scrollable list of available homes with teleport buttons
 */
public class HomeMenuScreen extends Screen {
    private static final int BUTTON_WIDTH = 300;
    private static final int BUTTON_HEIGHT = 22;
    /**
     * Vertical pitch of one home row; refreshButtons and drawScrollbar both divide by it to find
     * how many rows fit.
     */
    private static final int ENTRY_HEIGHT = 26;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int TICK_RATE = 20;

    private final Screen parentScreen;
    /**
     * Replaced as a whole by onHomesUpdated with the unmodifiable list from Stream.toList(), so it
     * is never changed in place.
     */
    private List<HomeEntry> homes = new ArrayList<>();

    /**
     * Index of the first visible home; refreshButtons clamps it into the range zero to maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Number of homes that do not fit on one page; zero means no scrolling.
     */
    private int maxScroll = 0;

    /**
     * When true, drawScrollbar paints the thumb in its highlight colour.
     */
    private boolean isDraggingScrollbar = false;
    private int scrollbarDragStartY = 0;
    private int scrollOffsetAtDragStart = 0;

    /**
     * Counts ticks since the last refresh request and is reset to zero at TICK_RATE.
     */
    private int tickCounter = 0;
    // Same instance for adding and removing the listener
    private final Runnable homesUpdateListener = this::onHomesUpdated;

    public HomeMenuScreen(Screen parentScreen) {
        super(Component.literal("⌂ My Homes"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        // Request home data from server only if in a world
        if (minecraft != null && minecraft.player != null) {
            ClientPlayNetworking.send(new HomeListRequestPacket());
        }

        // The first build uses the current homes list, which is empty on a new instance, so "No
        // homes set yet" shows until the manager's first update arrives.
        refreshButtons();

        // Listen for home data updates
        ClientHomeDataManager.addUpdateListener(homesUpdateListener);
    }

    /**
     * Called by ClientHomeDataManager when fresh data arrives; it snapshots every HomeData into a
     * HomeEntry and rebuilds the widgets, with scrollOffset clamped again.
     */
    private void onHomesUpdated() {
        // Update homes list from client data manager
        homes = ClientHomeDataManager.getHomes().stream()
            .map(HomeEntry::new)
            .toList();
        refreshButtons();
    }

    /**
     * Rebuilds the whole screen from the homes list and scrollOffset: tabs, either the empty-state
     * buttons or the visible page of rows with a range label, and the bottom buttons.
     */
    private void refreshButtons() {
        clearWidgets();

        int centerX = this.width / 2;
        int startY = 50;

        // My Homes tab (current screen)
        addRenderableWidget(Button.builder(Component.literal("⌂ My Homes"), button -> {})
                .bounds(centerX - 60, startY, 120, 20)
                .build());

        // Player Teleport tab
        addRenderableWidget(Button.builder(Component.literal("✦ Player Teleport"), button -> {
            // Child screens get this screen as their parent so their Back action returns here.
            this.minecraft.gui.setScreen(new PlayerTeleportMenuScreen(this));
        }).bounds(centerX - 180, startY + 25, 120, 18).build());

        // Death Location tab
        addRenderableWidget(Button.builder(Component.literal("☠ Death Location"), button -> {
            this.minecraft.gui.setScreen(new DeathLocationScreen(this));
        }).bounds(centerX - 50, startY + 25, 120, 18).build());

        // Calculate available space and scrolling
        int listTop = startY + 55;
        int listBottom = this.height - 40;
        int availableHeight = listBottom - listTop;
        // For example, a height of 240 gives list bounds 105 to 200, which is 95 px, so 95 / 26 =
        // 3 rows. The floor of 1 keeps one row on very short windows.
        int maxVisible = Math.max(1, availableHeight / ENTRY_HEIGHT);

        // For example, 5 homes with 3 visible gives a maxScroll of 2.
        maxScroll = Math.max(0, homes.size() - maxVisible);
        // Clamped on each rebuild because the list can shrink after a deletion, or the window can
        // grow, leaving the old offset past the end.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        if (homes.isEmpty()) {
            // Button for no homes
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "No homes set yet"),
                button -> {}
            ).bounds(centerX - 80, listTop + 50, 160, 20).build());

            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GREEN + "+ Create First Home"),
                button -> this.minecraft.gui.setScreen(new SetHomeScreen(this))
            ).bounds(centerX - 80, listTop + 80, 160, 25).build());
        } else {
            // Show visible homes based on scroll
            int startIndex = scrollOffset;
            // endIndex is exclusive and is capped at the list size, so the last page may hold
            // fewer than maxVisible rows.
            int endIndex = Math.min(homes.size(), startIndex + maxVisible);
            int y = listTop;

            for (int i = startIndex; i < endIndex; i++) {
                HomeEntry home = homes.get(i);
                addHomeEntry(home, centerX, y);
                y += ENTRY_HEIGHT;
            }

            // Show scroll indicator if needed
            if (maxScroll > 0) {
                // Shows a 1-based range; an offset of 2 with 3 visible out of 5 reads "3-5 of 5".
                String scrollInfo = ChatFormatting.GRAY + "" + (startIndex + 1) + "-" + endIndex + " of " + homes.size();
                addRenderableWidget(Button.builder(
                    Component.literal(scrollInfo),
                    button -> {}
                ).bounds(centerX - 60, listBottom - 20, 120, 15).build());
            }
        }

        // Bottom buttons
        int buttonY = this.height - 35;
        int buttonWidth = 100;

        // New Home button
        addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GREEN + "+ New Home"),
            button -> this.minecraft.gui.setScreen(new SetHomeScreen(this))
        ).bounds(centerX - buttonWidth - buttonWidth - 10, buttonY, buttonWidth, 20).build());

        // Delete Home button
        addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.RED + "- Delete Home"),
            button -> this.minecraft.gui.setScreen(new DeleteHomeScreen(this))
        ).bounds(centerX - buttonWidth, buttonY, buttonWidth, 20).build());

        // Close button
        addRenderableWidget(Button.builder(
            Component.literal("Close"),
            button -> onClose()
        ).bounds(centerX + 10, buttonY, 90, 20).build());
    }

    /**
     * Adds one row of three buttons for a home, using the server flags in ClientHomeDataManager
     * and the player's current dimension to decide labels and which buttons are active.
     */
    private void addHomeEntry(HomeEntry home, int centerX, int y) {
        String homeName = home.name;
        long cooldownTicks = home.cooldownTicks;
        long creationTicks = home.creationCooldownTicks;
        // Any positive remaining creation cooldown locks both teleport buttons.
        boolean creationLocked = creationTicks > 0;
        boolean emergencyEnabled = ClientHomeDataManager.isEmergencyEnabled();
        boolean accelerationEnabled = ClientHomeDataManager.isAccelerationEnabled();
        // Blocks the row when End homes are disallowed and this home's dimension key is the End.
        boolean endHomeBlocked = !ClientHomeDataManager.isAllowTeleportToHomesInEnd()
                && DimensionRules.isTheEndDimensionKey(home.dimensionKey);
        // This check needs a player; with no player it stays false, so cross-dimension blocking
        // does not apply.
        boolean crossDimBlocked = !ClientHomeDataManager.isAllowCrossDimensionHomeTeleport()
                && this.minecraft != null
                && this.minecraft.player != null
                && !DimensionRules.isSameDimension(this.minecraft.player.level(), home.dimensionKey);
        boolean dimBlocked = endHomeBlocked || crossDimBlocked;

        // Main teleport button
        String status;
        // Only the first matching state is shown, in this order: creation lock, End block, other
        // dimension, cooldown, ready. A home that is both new and on cooldown therefore shows only
        // the creation time.
        if (creationLocked) {
            status = ChatFormatting.GOLD + "[New: " + formatTime(creationTicks) + "]";
        } else if (endHomeBlocked) {
            status = ChatFormatting.DARK_GRAY + "[End blocked]";
        } else if (crossDimBlocked) {
            status = ChatFormatting.DARK_GRAY + "[Other dim]";
        } else if (cooldownTicks > 0L) {
            status = ChatFormatting.RED + "[Cooldown: " + formatTime(cooldownTicks) + "]";
        } else {
            status = ChatFormatting.GREEN + "[Ready]";
        }
        Button homeButton = Button.builder(
            Component.literal("⌂ " + homeName + " " + status),
            button -> teleportToHome(homeName)
        ).bounds(centerX - 160, y, 200, BUTTON_HEIGHT).build();
        // The normal cooldown alone does not make this button inactive; only the creation lock and
        // the dimension rules do.
        homeButton.active = !creationLocked && !dimBlocked;
        addRenderableWidget(homeButton);

        // Emergency Teleport button (active only if enabled)
        Button emergencyButton = Button.builder(
            Component.literal(emergencyEnabled ? ChatFormatting.RED + "◆ Emergency" : ChatFormatting.DARK_GRAY + "◆ Emergency"),
            button -> emergencyTeleportToHome(homeName)
        ).bounds(centerX + 40, y, 75, BUTTON_HEIGHT).build();
        // Emergency teleport ignores the normal cooldown but follows the server flag, the creation
        // lock and the dimension rules.
        emergencyButton.active = emergencyEnabled && !creationLocked && !dimBlocked;
        addRenderableWidget(emergencyButton);

        // Acceleration button - opens the acceleration screen
        Button accelButton = Button.builder(
            Component.literal(accelerationEnabled ? ChatFormatting.AQUA + "⏱ Accelerate" : ChatFormatting.DARK_GRAY + "⏱ Accelerate"),
            button -> this.minecraft.gui.setScreen(new HomeAccelerationScreen(this, homeName, cooldownTicks))
        ).bounds(centerX + 120, y, 75, BUTTON_HEIGHT).build();
        // The accelerate screen opens only with a positive cooldown, and it receives this row's
        // cooldown as its starting value.
        accelButton.active = accelerationEnabled && cooldownTicks > 0;
        addRenderableWidget(accelButton);
    }

    /**
     * Sends "gohome <name>" as a command and closes every screen instead of returning to the
     * parent.
     */
    private void teleportToHome(String homeName) {
        // Send teleport command
        this.minecraft.player.connection.sendCommand("gohome " + homeName);
        // Removed here because closing with setScreen(null) does not go through onClose, which
        // otherwise removes the listener.
        ClientHomeDataManager.removeUpdateListener(homesUpdateListener);
        this.minecraft.gui.setScreen(null);
    }

    /**
     * Sends a packet of type EMERGENCY only while a connection exists, and the menu stays open so
     * the next update refreshes the rows.
     */
    private void emergencyTeleportToHome(String homeName) {
        // Send emergency teleport request to server
        ClientPacketListener connection = this.minecraft.getConnection();
        if (connection != null) {
            ClientPlayNetworking.send(new TeleportRequestPacket(homeName, TeleportRequestPacket.TeleportType.EMERGENCY));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Subtitle with home count
        String subtitle = homes.isEmpty()
            ? "No homes set yet"
            : homes.size() + " home" + (homes.size() != 1 ? "s" : "") + " available";
        graphics.centeredText(this.font, Component.literal(subtitle), this.width / 2, 35, 0xFFAAAAAA);

        // Tip about emergency teleport
        String tip = ChatFormatting.GRAY + "◆ Emergency = Instant teleport with diamonds | ⏱ Accelerate = Reduce cooldown";
        graphics.text(this.font, Component.literal(tip), 10, this.height - 15, 0xFF888888);

        // Drawn only when the list overflows; maxScroll above zero also keeps the division in
        // drawScrollbar from dividing by zero.
        if (maxScroll > 0 && !homes.isEmpty()) {
            drawScrollbar(graphics, mouseX, mouseY);
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickCounter++;
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            // Request updated data from server
            if (minecraft != null && minecraft.player != null) {
                ClientPlayNetworking.send(new HomeListRequestPacket());
            }
        }
    }

    // Scrollbar rendering
    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Fixed at 105 to match startY 50 plus 55 in refreshButtons; if one changes, the other
        // must change too.
        int listTop = 105;
        int listBottom = this.height - 40;
        int scrollbarHeight = listBottom - listTop;
        int scrollbarX = this.width - SCROLLBAR_WIDTH - 12;

        // Background
        graphics.fill(scrollbarX, listTop, scrollbarX + SCROLLBAR_WIDTH, listBottom, 0xFF444444);

        // Thumb
        int maxVisible = Math.max(1, scrollbarHeight / ENTRY_HEIGHT);
        // The thumb is sized to the visible share of the list but is at least 20 px. For example,
        // 95 px with 3 visible out of 5 gives 95 × 3 / 5 = 57.
        int thumbHeight = Math.max(20, scrollbarHeight * maxVisible / homes.size());
        // Places the thumb by offset over maxScroll across the free track. For example, offset 1
        // of 2 with a 57 px thumb gives 105 + 0.5 × 38 = 124.
        int thumbY = listTop + (int)((float)scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));

        int thumbColor;
        // Picks the colour in order: dragging first, then the mouse over the thumb, then idle.
        if (isDraggingScrollbar) {
            thumbColor = 0xFF00AAFF;
        } else if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                   mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            thumbColor = 0xFF888888;
        } else {
            thumbColor = 0xFF666666;
        }
        graphics.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Moves exactly one entry per scroll event, whatever its magnitude: up for positive scrollY
     * and down for negative, within the range zero to maxScroll.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            if (scrollY > 0) {
                scrollOffset = Math.max(0, scrollOffset - 1);
                refreshButtons();
                return true;
            } else if (scrollY < 0) {
                scrollOffset = Math.min(maxScroll, scrollOffset + 1);
                refreshButtons();
                return true;
            }
        }
        // Reached when nothing overflows or the scroll is purely horizontal.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Remove listener when screen closes
        ClientHomeDataManager.removeUpdateListener(homesUpdateListener);
        this.minecraft.gui.setScreen(this.parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Converts ticks to whole seconds by dividing by 20 and truncating. For example, 75000 ticks
     * gives "1h 2m 30s", 1300 gives "1m 5s" and 19 gives "0s".
     */
    private String formatTime(long ticks) {
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            minutes %= 60;
            seconds %= 60;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            seconds %= 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Snapshot of one HomeData from the server. Its cooldown values are fixed at arrival and only
     * change when the next update replaces the list.
     */
    private static class HomeEntry {
        final String name;
        final String dimensionKey;
        final long cooldownTicks;
        final long creationCooldownTicks;

        HomeEntry(HomeListResponsePacket.HomeData data) {
            this.name = data.name();
            this.dimensionKey = data.dimensionKey();
            this.cooldownTicks = data.remainingCooldownTicks();
            this.creationCooldownTicks = data.remainingCreationCooldownTicks();
        }
    }
}
