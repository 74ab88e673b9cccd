/*
 * Runs a client screen where the player spends one of three item stacks to halve the cooldown of a
 * single home. It starts from the cooldown value passed in by the caller and registers a listener
 * with ClientHomeDataManager in init. It asks the server for the home list on init, after each
 * purchase and once every TICK_RATE ticks. Each reply reaches onHomesUpdated, which rereads this
 * home's cooldown and rebuilds every widget through refreshButtons. The purchase itself is an
 * "acceleratehome" chat command, and the screen only previews item costs and the resulting
 * cooldown. onClose removes the listener before returning to the parent screen.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.HomeListRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Screen for viewing and using acceleration items to reduce home cooldown.
 * Shows the current cooldown and allows players to use items to reduce it.
 * The cost of acceleration scales based on the remaining cooldown percentage.
 */
public class HomeAccelerationScreen extends Screen {
    private static final int BUTTON_HEIGHT = 22;
    /**
     * Number of client ticks between refresh requests; at Minecraft's 20 ticks per second this is
     * about one request per second.
     */
    private static final int TICK_RATE = 20;

    private final Screen parentScreen;
    private final String homeName;
    /**
     * Starts at the caller's value and is replaced by the manager's value on each update; zero or
     * below means the home is ready.
     */
    private long currentCooldownTicks;
    /**
     * Counts ticks since the last refresh request and is reset to zero when it reaches TICK_RATE.
     */
    private int tickCounter = 0;
    // Same instance for adding and removing the listener
    private final Runnable homesUpdateListener = this::onHomesUpdated;

    public HomeAccelerationScreen(Screen parentScreen, String homeName, long currentCooldownTicks) {
        super(Component.literal("⏱ Accelerate Home"));
        this.parentScreen = parentScreen;
        this.homeName = homeName;
        this.currentCooldownTicks = currentCooldownTicks;
    }

    @Override
    protected void init() {
        super.init();

        // Register for home data updates
        ClientHomeDataManager.addUpdateListener(homesUpdateListener);

        // Request updated home data
        requestHomeData();

        // Builds the layout right away from the constructor's cooldown so the screen has content
        // before the server replies.
        refreshButtons();
    }

    /**
     * Called by ClientHomeDataManager when fresh data arrives; it looks the cooldown up by this
     * screen's home name and rebuilds the widgets so costs and previews follow the new value.
     */
    private void onHomesUpdated() {
        // Update cooldown from client data manager
        currentCooldownTicks = ClientHomeDataManager.getHomeCooldown(homeName);
        refreshButtons();
    }

    /**
     * Skips the request when there is no player, for example outside a world.
     */
    private void requestHomeData() {
        if (minecraft != null && minecraft.player != null) {
            ClientPlayNetworking.send(new HomeListRequestPacket());
        }
    }

    /**
     * Clears every widget and lays the screen out again in one of three forms: acceleration
     * disabled, no cooldown, or an active cooldown with three recipe buttons. Labels are buttons
     * whose action does nothing.
     */
    private void refreshButtons() {
        clearWidgets();

        int centerX = this.width / 2;
        int startY = 60;

        // Home name label
        addRenderableWidget(Button.builder(
            Component.literal("Accelerate: " + homeName),
            button -> {}
        ).bounds(centerX - 100, startY - 30, 200, BUTTON_HEIGHT).build());

        // Check if acceleration is enabled
        boolean accelerationEnabled = ClientHomeDataManager.isAccelerationEnabled();

        if (!accelerationEnabled) {
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.RED + "Acceleration disabled by server"),
                button -> {}
            ).bounds(centerX - 140, startY + 20, 280, BUTTON_HEIGHT).build());

            // Back button
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> onClose()
            ).bounds(centerX - 50, this.height - 40, 100, 20).build());
            // Returns early because the Back button was already added above, so the shared Back
            // button at the end must not be added a second time.
            return;
        }

        // A cooldown of zero or below counts as ready, so no recipes are offered.
        if (currentCooldownTicks <= 0) {
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GREEN + "No active cooldown"),
                button -> {}
            ).bounds(centerX - 100, startY + 20, 200, 20).build());

            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "This home is ready for teleportation"),
                button -> {}
            ).bounds(centerX - 120, startY + 50, 240, 20).build());
        } else {
            // Show current cooldown
            String cooldownText = formatTime(currentCooldownTicks);
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.RED + "Current Cooldown: " + cooldownText),
                button -> {}
            ).bounds(centerX - 120, startY, 240, BUTTON_HEIGHT).build());

            // Calculate max cooldown (default from config) for scaling item cost
            long maxCooldownTicks = Config.defaultCooldownSeconds.get() * 20L;
            // The ratio is the remaining cooldown over the configured default. For example, a 300
            // s default is 6000 ticks, and 1500 ticks remaining gives 0.25. A default of zero or
            // below gives a ratio of 1.0, so items cost the full configured count. A remaining
            // cooldown longer than the default gives a ratio above 1, which raises costs above the
            // configured counts.
            double cooldownPercentage = maxCooldownTicks > 0 ? (double) currentCooldownTicks / maxCooldownTicks : 1.0;

            // Calculate scaled item costs (minimum 1 item)
            int scaledEnderPearl = Math.max(1, (int) Math.ceil(Config.accelerationEnderPearlCount.get() * cooldownPercentage));
            // Each cost is ceil(configured count × ratio), but never below 1. With 8 configured
            // and a ratio of 0.25 the cost is 2; with a ratio of 0.01 it is ceil(0.08) = 1; a
            // configured count of 0 still costs 1.
            int scaledGold = Math.max(1, (int) Math.ceil(Config.accelerationGoldCount.get() * cooldownPercentage));
            int scaledAmethyst = Math.max(1, (int) Math.ceil(Config.accelerationAmethystCount.get() * cooldownPercentage));

            // Check if player has the required items
            boolean hasEnderPearl = hasItem(Items.ENDER_PEARL, scaledEnderPearl);
            // Item availability is checked only when the widgets are rebuilt, so inventory changes
            // show up after the next data update.
            boolean hasGold = hasItem(Items.GOLD_INGOT, scaledGold);
            boolean hasAmethyst = hasItem(Items.AMETHYST_SHARD, scaledAmethyst);

            // Calculate reduction preview (50%)
            long reductionTicks = currentCooldownTicks / 2;
            // The reduction uses integer halving, so an odd cooldown rounds the new value up. For
            // example, 1201 ticks gives a reduction of 600 and a new cooldown of 601.
            String reductionStr = formatTime(reductionTicks);
            long newCooldown = currentCooldownTicks - reductionTicks;
            String newCooldownStr = formatTime(newCooldown);

            int currentY = startY + 35;

            // Info about acceleration
            addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "Each recipe reduces cooldown by " + ChatFormatting.YELLOW + "50%"),
                button -> {}
            ).bounds(centerX - 150, currentY, 300, 18).build());
            currentY += 28;

            // Ender Pearl recipe
            Button pearlButton = Button.builder(
                Component.literal(
                    String.valueOf(hasEnderPearl ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY) +
                    scaledEnderPearl + "x Ender Pearl " +
                    ChatFormatting.GRAY + "→ " + ChatFormatting.YELLOW + "-" + reductionStr +
                    ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                    (hasEnderPearl ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
                ),
                button -> useAcceleration("ender_pearl_accel")
            ).bounds(centerX - 180, currentY, 360, BUTTON_HEIGHT).build();
            // An inactive button cannot be clicked, so the command is only sent when the local
            // inventory count is high enough.
            pearlButton.active = hasEnderPearl;
            addRenderableWidget(pearlButton);

            // Gold recipe
            Button goldButton = Button.builder(
                Component.literal(
                    String.valueOf(hasGold ? ChatFormatting.GOLD : ChatFormatting.GRAY) +
                    scaledGold + "x Gold Ingot " +
                    ChatFormatting.GRAY + "→ " + ChatFormatting.YELLOW + "-" + reductionStr +
                    ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                    (hasGold ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
                ),
                button -> useAcceleration("gold_accel")
            ).bounds(centerX - 180, currentY + 30, 360, BUTTON_HEIGHT).build();
            goldButton.active = hasGold;
            addRenderableWidget(goldButton);

            // Amethyst recipe
            Button amethystButton = Button.builder(
                Component.literal(
                    String.valueOf(hasAmethyst ? ChatFormatting.DARK_PURPLE : ChatFormatting.GRAY) +
                    scaledAmethyst + "x Amethyst Shard " +
                    ChatFormatting.GRAY + "→ " + ChatFormatting.YELLOW + "-" + reductionStr +
                    ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                    (hasAmethyst ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
                ),
                button -> useAcceleration("amethyst_accel")
            ).bounds(centerX - 180, currentY + 60, 360, BUTTON_HEIGHT).build();
            amethystButton.active = hasAmethyst;
            addRenderableWidget(amethystButton);
        }

        // Back button at the bottom
        addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "← Back"),
            button -> onClose()
        ).bounds(centerX - 50, this.height - 40, 100, 20).build());
    }

    /**
     * Checks if the player has at least the specified amount of an item.
     */
    private boolean hasItem(Item item, int amount) {
        // Without a player the item is reported as missing, which leaves every recipe button
        // inactive.
        if (minecraft == null || minecraft.player == null) return false;

        int total = 0;
        // Adds up the counts of matching stacks across all inventory slots and returns as soon as
        // the total reaches the amount needed. Every cost passed in is at least 1, so an empty
        // inventory returns false.
        for (int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = minecraft.player.getInventory().getItem(i);
            if (stack.getItem() == item) {
                total += stack.getCount();
                if (total >= amount) return true;
            }
        }
        return false;
    }

    /**
     * Sends "acceleratehome <home> <recipeId>" as a command, then requests fresh data so the
     * reduced cooldown comes back through the listener and the screen rebuilds.
     */
    private void useAcceleration(String recipeId) {
        if (minecraft != null && minecraft.player != null) {
            // Send command to accelerate the home with the specified recipe
            minecraft.player.connection.sendCommand("acceleratehome " + homeName + " " + recipeId);

            // Request updated home data
            requestHomeData();
        }
    }

    /**
     * Draws the title and, only in the layout that shows recipe buttons (positive cooldown and
     * acceleration enabled), a line explaining that cost scales.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Explain how item cost scales
        if (currentCooldownTicks > 0 && ClientHomeDataManager.isAccelerationEnabled()) {
            graphics.centeredText(this.font,
                Component.literal(ChatFormatting.GRAY + "Item cost scales with remaining cooldown"),
                this.width / 2,
                40,
                0xFFAAAAAA
            );
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickCounter++;
        // Fires every TICK_RATE ticks so the displayed cooldown keeps counting down while the
        // screen is open.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            requestHomeData();
        }
    }

    @Override
    public void onClose() {
        // Removes the same Runnable instance that init registered; a different method reference
        // would not match it.
        ClientHomeDataManager.removeUpdateListener(homesUpdateListener);
        this.minecraft.gui.setScreen(this.parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in single player, so cooldowns
        // keep ticking.
        return false;
    }

    /**
     * Converts ticks to whole seconds by dividing by 20 and truncating, then shows only the units
     * that are needed. For example, 75000 ticks is 3750 s, which gives "1h 2m 30s"; 1300 ticks is
     * 65 s, which gives "1m 5s"; 19 ticks gives "0s".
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
}
