/*
 * A player-teleport menu built around a typed name. The name box feeds a "tpa" command, two
 * buttons run "tpacooldown" and "listptpaccelerations", and one opens TeleportRequestScreen. Each
 * command passes through executeCommand, which strips the leading slash before sending. No
 * listener is registered: the render reads the cooldown from ClientHomeDataManager every frame,
 * while init and tick ask the server for fresh values.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PlayerTeleportScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int TICK_RATE = 20; // Update cooldown every second

    private final Screen parentScreen;
    /**
     * Created anew by each init call, which also replaces the previous box.
     */
    private EditBox playerNameInput;
    private int tickCounter = 0;

    public PlayerTeleportScreen(Screen parentScreen) {
        super(Component.literal("✦ Player Teleport"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        // Layout starts one third of the way down; the slot between startY + 60 and startY + 120
        // is left empty.
        int startY = this.height / 3;

        // Player name input field
        this.playerNameInput = new EditBox(
                this.font,
                centerX - BUTTON_WIDTH / 2,
                startY,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.literal("Player Name")
        );
        this.playerNameInput.setHint(Component.literal("Enter player name..."));
        // 16 matches the longest player name the game allows.
        this.playerNameInput.setMaxLength(16);
        this.addRenderableWidget(this.playerNameInput);

        // Send teleport request button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.AQUA + "✦ Send Teleport Request"),
                button -> {
                    // The name is trimmed; blank input sends nothing and the screen stays open.
                    String playerName = playerNameInput.getValue().trim();
                    if (!playerName.isEmpty()) {
                        executeCommand("/tpa " + playerName);
                        this.onClose();
                    }
                }
        ).bounds(centerX - BUTTON_WIDTH / 2, startY + 30, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // Manage requests button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.YELLOW + "☰ Manage Requests"),
                button -> this.minecraft.gui.setScreen(new TeleportRequestScreen(this))
        ).bounds(centerX - BUTTON_WIDTH / 2, startY + 60, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // Check cooldown button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "⌛ Check Cooldown Status"),
                button -> {
                    // Sends the command and returns to the parent; the result is not shown on this
                    // screen.
                    executeCommand("/tpacooldown");
                    this.onClose();
                }
        ).bounds(centerX - BUTTON_WIDTH / 2, startY + 120, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // View acceleration recipes button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.LIGHT_PURPLE + "⏱ View Acceleration Recipes"),
                button -> {
                    executeCommand("/listptpaccelerations");
                    this.onClose();
                }
        ).bounds(centerX - BUTTON_WIDTH / 2, startY + 150, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // Back button
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> this.onClose()
        ).bounds(centerX - BUTTON_WIDTH / 2, this.height - 30, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // Request initial cooldown data
        if (this.minecraft != null && this.minecraft.player != null) {
            // The reply updates the data manager, which the render reads on the next frame.
            ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        // Draw title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Draw subtitle
        graphics.centeredText(this.font, Component.literal("Teleport to other players"),
                this.width / 2, 40, 0xFFAAAAAA);

        // Show current cooldown if active
        long cooldownTicks = ClientHomeDataManager.getPlayerTeleportCooldown();
        // Read fresh every frame, so new values from the server show up without a rebuild.
        if (cooldownTicks > 0) {
            String cooldownText = formatTime(cooldownTicks);
            graphics.centeredText(this.font,
                    Component.literal(ChatFormatting.RED + "Cooldown: " + ChatFormatting.YELLOW + cooldownText),
                    this.width / 2, 52, 0xFFFF5555);
        } else {
            graphics.centeredText(this.font,
                    Component.literal(ChatFormatting.GREEN + "Ready to teleport! " + ChatFormatting.GRAY + "(No cooldown)"),
                    this.width / 2, 52, 0xFF55FF55);
        }
    }

    @Override
    public void onClose() {
        // There is no listener to remove here, unlike the other player-teleport screens.
        this.minecraft.gui.setScreen(parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();

        // Update cooldown every second
        tickCounter++;
        // Resets after 20 ticks, so one request goes out per second while the screen is open.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            if (this.minecraft != null && this.minecraft.player != null) {
                ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
            }
        }
    }

    private void executeCommand(String command) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // Expects a leading slash, which every caller in this class includes; sendCommand
            // takes the command without it.
            this.minecraft.player.connection.sendCommand(command.substring(1)); // Remove leading slash
        }
    }

    /**
     * Truncating format: 1300 ticks is 65 s, shown as "1m 5s", and 19 ticks shows "0s".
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
