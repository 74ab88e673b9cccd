/*
 * Lists the other players on the client's player list and sends a "tpa" command for the one
 * clicked, with the player-teleport cooldown shown in the header. The cooldown listener is
 * registered in the constructor. It is removed both in onClose and when a request is sent, because
 * sending a request closes all screens without calling onClose. Every cooldown update triggers a
 * full rebuildGui. At most six players are shown at once, and the mouse wheel moves scrollOffset
 * through the rest. The Accelerate button opens PlayerTeleportAccelerationScreen with the cooldown
 * read at the last rebuild.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTeleportMenuScreen extends Screen {
    private static final int BUTTON_HEIGHT = 22;
    private static final int BUTTON_SPACING = 4;
    private static final int VISIBLE_BUTTONS = 6;  // Show 6 players at a time

    private final Screen parentScreen;
    /**
     * A snapshot taken in init; rebuildGui reuses it, so players who join or leave appear only
     * after init runs again.
     */
    private List<PlayerInfo> onlinePlayers = new ArrayList<>();
    /**
     * Index of the first player shown, kept within 0 to maxScroll by rebuildGui.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    // Same instance for adding and removing the listener
    private final Runnable cooldownUpdateListener = this::onCooldownUpdate;

    public PlayerTeleportMenuScreen(Screen parentScreen) {
        super(Component.literal("✦ Player Teleport"));
        this.parentScreen = parentScreen;
        // Registered once per instance, here rather than in init, so running init again adds no
        // second registration.
        ClientHomeDataManager.addCooldownUpdateListener(cooldownUpdateListener);
    }

    @Override
    protected void init() {
        super.init();

        // Get online players from the client connection
        if (this.minecraft != null && this.minecraft.getConnection() != null) {
            // Copied so that removing the local player does not touch the connection's own
            // collection.
            onlinePlayers = new ArrayList<>(this.minecraft.getConnection().getOnlinePlayers());
            // Remove self from the list
            if (this.minecraft.player != null) {
                String selfName = this.minecraft.player.getName().getString();
                // Matched by profile name. The cooldown request is sent only when a local player
                // exists.
                onlinePlayers.removeIf(p -> p.getProfile().name().equals(selfName));
                // Request initial cooldown data
                ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
            }
        }

        rebuildGui();
    }

    private void rebuildGui() {
        this.clearWidgets();

        int centerX = this.width / 2;
        int startY = 60;

        // Calculate scroll limits
        maxScroll = Math.max(0, onlinePlayers.size() - VISIBLE_BUTTONS);
        // The clamp is applied again on each rebuild. For example, 10 players give maxScroll 4, so
        // an offset of 7 becomes 4.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Get cooldown status
        long cooldownTicks = ClientHomeDataManager.getPlayerTeleportCooldown();
        String cooldownStatus = cooldownTicks > 0 ?
                ChatFormatting.RED + "[Cooldown: " + formatTime(cooldownTicks) + "]" :
                ChatFormatting.GREEN + "[Ready]";

        // Title with cooldown status
        this.addRenderableWidget(Button.builder(
                Component.literal("Player Teleport " + cooldownStatus),
                button -> {}
        ).bounds(centerX - 120, startY - 25, 180, 20).build());

        // The lambda captures this rebuild's cooldownTicks as the new screen's starting value;
        // that screen then refreshes the value itself.
        boolean accelerationEnabled = ClientHomeDataManager.isAccelerationEnabled();
        // Acceleration button (next to title) - opens dynamic acceleration screen
        Button accelButton = Button.builder(
                Component.literal(accelerationEnabled ? ChatFormatting.AQUA + "⏱ Accelerate" : ChatFormatting.DARK_GRAY + "⏱ Accelerate"),
                button -> this.minecraft.gui.setScreen(new PlayerTeleportAccelerationScreen(this, cooldownTicks))
        ).bounds(centerX + 65, startY - 25, 95, 20).build();

        // Disable acceleration button if the server disabled it or there is no cooldown
        accelButton.active = accelerationEnabled && cooldownTicks > 0;

        // Left inactive when acceleration is off or there is no cooldown, but still shown, greyed
        // when the server disables it.
        this.addRenderableWidget(accelButton);

        // Player buttons with scroll support
        if (!onlinePlayers.isEmpty()) {
            // With the offset at most maxScroll, index never reaches size; the break inside the
            // loop only guards that case.
            int visibleCount = Math.min(VISIBLE_BUTTONS, onlinePlayers.size());
            for (int i = 0; i < visibleCount; i++) {
                int index = i + scrollOffset;
                if (index >= onlinePlayers.size()) break;

                PlayerInfo playerInfo = onlinePlayers.get(index);
                // Rows are 26 pixels apart: a height of 22 plus spacing of 4.
                int y = startY + i * (BUTTON_HEIGHT + BUTTON_SPACING);
                addPlayerEntry(playerInfo, centerX, y, cooldownTicks);
            }
        } else {
            // Stands in for the list when nobody else is online.
            this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.GRAY + "No other players online"),
                    button -> {}
            ).bounds(centerX - 100, startY + 50, 200, 20).build());
        }

        // Back button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> this.onClose()
        ).bounds(centerX - 50, this.height - 40, 100, 20).build());
    }

    /**
     * The button stays clickable during a cooldown, but its handler ignores the click. hasCooldown
     * is fixed at rebuild time and refreshed on every update.
     */
    private void addPlayerEntry(PlayerInfo playerInfo, int centerX, int y, long cooldownTicks) {
        String playerName = playerInfo.getProfile().name();

        // Clicks do nothing while on cooldown
        boolean hasCooldown = cooldownTicks > 0;

        // Create button text
        String buttonText = hasCooldown ?
                ChatFormatting.GRAY + "✦ " + playerName + " " + ChatFormatting.RED + "(On Cooldown)" :
                ChatFormatting.GREEN + "✦ " + playerName + " " + ChatFormatting.GRAY + "- Click to request";

        // Create the button
        this.addRenderableWidget(Button.builder(
                Component.literal(buttonText),
                button -> {
                    if (!hasCooldown) {
                        teleportToPlayer(playerName);
                    }
                }
        ).bounds(centerX - 120, y, 240, BUTTON_HEIGHT).build());
    }

    private void teleportToPlayer(String playerName) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // Sends the command, then closes every screen rather than returning to the parent. The
            // listener is removed here because onClose is not called on this path.
            this.minecraft.player.connection.sendCommand("tpa " + playerName);
            ClientHomeDataManager.removeCooldownUpdateListener(cooldownUpdateListener);
            this.minecraft.gui.setScreen(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        // Draw title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Draw player count
        String subtitle = onlinePlayers.isEmpty() ? "No players online" :
                onlinePlayers.size() + " player" + (onlinePlayers.size() != 1 ? "s" : "") + " online";
        // Counts only other players, since the local player was removed in init; "s" is added for
        // any count other than 1.
        graphics.centeredText(this.font, Component.literal(subtitle), this.width / 2, 35, 0xFFAAAAAA);

        // Info text at bottom
        graphics.text(this.font, Component.literal(ChatFormatting.GRAY + "⏱ Accelerate = Reduce player teleport cooldown"), 10, this.height - 15, 0xFF888888);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (onlinePlayers.size() > VISIBLE_BUTTONS) {
            // Scrolling up (positive scrollY) lowers the offset; for example, offset 2 with
            // scrollY 1 becomes 1. The int cast truncates, so deltas below 1 do not move the list.
            // With six or fewer players, the event goes to super.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)scrollY));
            rebuildGui();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        ClientHomeDataManager.removeCooldownUpdateListener(cooldownUpdateListener);
        this.minecraft.gui.setScreen(parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The header text and the Accelerate button's state both depend on the cooldown, so the whole
     * layout is rebuilt.
     */
    private void onCooldownUpdate() {
        rebuildGui();
    }

    /**
     * Truncating format: 1300 ticks is 65 s, shown as "1m 5s"; hours appear only from 72000 ticks.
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
