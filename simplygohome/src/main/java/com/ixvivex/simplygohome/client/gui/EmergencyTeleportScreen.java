/*
 * Collects a home name and sends it to the server as an emergencyhome command, then returns to the
 * parent screen. init builds a text field and two buttons. The request button trims the field,
 * ignores blank input and passes the text to executeCommand, which strips the leading slash before
 * sending. Rendering only adds a title and fixed warning lines; no cost data is fetched here.
 */
package com.ixvivex.simplygohome.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Emergency teleport home selection screen
 */
public class EmergencyTeleportScreen extends Screen {

    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;

    private final Screen parentScreen;
    private EditBox homeNameInput;

    public EmergencyTeleportScreen(Screen parentScreen) {
        super(Component.literal("◆ Emergency Teleport"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Home name input field
        this.homeNameInput = new EditBox(this.font, centerX - 100, centerY - 30, 200, 20,
                                         Component.literal("Home Name"));
        this.homeNameInput.setHint(Component.literal("Enter home name..."));
        // Caps typed input at 32 characters.
        this.homeNameInput.setMaxLength(32);
        this.addRenderableWidget(this.homeNameInput);

        // Emergency teleport button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.RED + "◆ Request Emergency Teleport"),
            button -> {
                // Trimming means whitespace-only input counts as empty and sends nothing.
                String homeName = this.homeNameInput.getValue().trim();
                if (!homeName.isEmpty()) {
                    // Execute emergencyhome command
                    executeCommand("/emergencyhome " + homeName);
                    // The screen closes only after a send attempt; blank input leaves it open.
                    onClose();
                }
            })
        .bounds(centerX - 100, centerY + 10, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());

        // Back button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "← Back"),
            button -> this.onClose())
        .bounds(centerX - 100, centerY + 40, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Draw title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFF5555);

        // Draw warning info
        int y = 50;
        graphics.centeredText(this.font,
            Component.literal(ChatFormatting.GOLD + "⚠ WARNING: High resource cost!"),
            this.width / 2, y, 0xFFFFAA00);

        // The text lines sit at y 50, 65 and 85, below the title at 20.
        y += 15;
        graphics.centeredText(this.font,
            Component.literal(ChatFormatting.RED + "⚠ You will receive debuffs!"),
            this.width / 2, y, 0xFFFFAA00);

        y += 20;
        graphics.centeredText(this.font,
            Component.literal("Enter home name to see costs"),
            this.width / 2, y, 0xFFAAAAAA);
    }

    @Override
    public void onClose() {
        // There is no listener to remove here, so closing only restores the parent screen.
        this.minecraft.gui.setScreen(this.parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Removes the first character whatever it is, so callers must include the slash. Nothing is
     * sent unless a player is present.
     */
    private void executeCommand(String command) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // Strip the leading slash before sending
            this.minecraft.player.connection.sendCommand(command.substring(1));
        }
    }
}
