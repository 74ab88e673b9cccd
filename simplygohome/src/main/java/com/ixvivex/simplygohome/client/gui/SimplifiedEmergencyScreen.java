/*
 * Explains how to perform an emergency teleport by command rather than doing it in the GUI. Its
 * one action button sends homelist to the server through executeCommand and then closes. The rest
 * of the screen is text drawn each frame at fixed heights, including the base cost, which is read
 * from Config on every draw. Both buttons return to the parent screen through onClose.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.Config;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Simplified Emergency Teleport screen
 * GUI version redirects to chat commands
 */
public class SimplifiedEmergencyScreen extends Screen {
    
    private final Screen parentScreen;
    /**
     * One shared width keeps both buttons on the same horizontal span, from centerX minus half the
     * width.
     */
    private static final int BUTTON_WIDTH = 250;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 25;
    
    public SimplifiedEmergencyScreen(Screen parentScreen) {
        super(Component.literal("Emergency Teleport"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // Positions are fixed pixel offsets from the top rather than scaled to height; only the
        // Back button is anchored to the bottom, 30 px up.
        int startY = 80;
        int y = startY;
        
        // View command buttons
        addRenderableWidget(Button.builder(
            Component.literal("View Homes (use /homelist)"),
            button -> {
                // The slash is kept here and removed by executeCommand, so the string reads the
                // way a player would type it.
                executeCommand("/homelist");
                onClose();
            }
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        y += BUTTON_SPACING + 20;
        
        
        
        
        // Back button
        addRenderableWidget(Button.builder(
            Component.literal("Back"),
            button -> onClose()
        )
        .bounds(centerX - BUTTON_WIDTH / 2, this.height - 30, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        
        // Warning text at top
        graphics.centeredText(this.font,
            Component.literal("[!] EMERGENCY TELEPORT [!]"),
            this.width / 2, 20, 0xFFFF5555);
        
        // Subtitle
        graphics.centeredText(this.font,
            Component.literal("Instant teleport - High cost!"),
            this.width / 2, 40, 0xFFFFAA00);
        
        // Usage instructions
        int y = 140;
        // Instructions start at y = 140, below the list button, which spans y = 80 to 100.
        graphics.centeredText(this.font,
            Component.literal("Use command to emergency teleport:"),
            this.width / 2, y, 0xFFAAAAAA);
        
        y += 15;
        graphics.centeredText(this.font,
            Component.literal("/emergencyhome <home_name>"),
            this.width / 2, y, 0xFFFFFF55);
        
        y += 20;
        graphics.centeredText(this.font,
            Component.literal("Then confirm with /confirmemergency"),
            this.width / 2, y, 0xFFAAAAAA);
        
        y += 20;
        // Removes every "minecraft:" in the configured item id, so "minecraft:x" is shown as "x";
        // ids from other namespaces keep their prefix.
        String itemName = Config.emergencyItemType.get().replace("minecraft:", "");
        // Read on each draw rather than cached when the screen opens.
        int baseItems = Config.emergencyBaseItems.get();
        graphics.centeredText(this.font,
            Component.literal("Base cost: " + baseItems + " " + itemName),
            this.width / 2, y, 0xFFFF55FF);
        
        y += 15;
        graphics.centeredText(this.font,
            Component.literal("+ extra based on cooldown remaining"),
            this.width / 2, y, 0xFFFF55FF);
    }
    
    @Override
    public void onClose() {
        // Restores parentScreen; both buttons end here.
        this.minecraft.gui.setScreen(parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    private void executeCommand(String command) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // substring(1) drops the first character unconditionally, so callers must pass a
            // leading slash, and an empty string would throw. With no player present, the command
            // is dropped silently.
            this.minecraft.player.connection.sendCommand(command.substring(1));
        }
    }
}
