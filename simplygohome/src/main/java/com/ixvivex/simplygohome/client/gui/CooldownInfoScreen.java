/*
 * Offers two cooldown lookups, each sent as a chat command. A text box and its button send the
 * home-cooldown command with the typed name, and a second button sends the player-teleport
 * cooldown command. Each action that runs sends its command and then returns to the parent screen.
 * The command's reply is not handled here.
 */
package com.ixvivex.simplygohome.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 冷却信息选择界面
 * 选择查看家或玩家传送的冷却时间
 */
public class CooldownInfoScreen extends Screen {
    
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    
    private final Screen parentScreen;
    private EditBox homeNameInput;
    
    public CooldownInfoScreen(Screen parentScreen) {
        super(Component.literal("⌛ Check Cooldown"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        // Home name input - for checking home cooldown
        this.homeNameInput = new EditBox(this.font, centerX - 100, centerY - 30, 200, 20, 
            Component.literal("Home Name"));
        this.homeNameInput.setHint(Component.literal("Enter home name..."));
        // Home names longer than 32 characters cannot be typed into the box.
        this.homeNameInput.setMaxLength(32);
        this.addRenderableWidget(this.homeNameInput);
        
        // Check home cooldown button
        this.addRenderableWidget(Button.builder(Component.literal(ChatFormatting.AQUA + "⌛ Check Home Cooldown"), button -> {
            // Trimming makes a blank or spaces-only entry count as empty, and then the click does
            // nothing and the screen stays open. For example, "  base " sends "cooldowninfo base".
            String name = this.homeNameInput.getValue().trim();
            if (!name.isEmpty()) {
                executeCommand("/cooldowninfo " + name);
                onClose();
            }
        }).bounds(centerX - 100, centerY + 10, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        
        // Check player teleport cooldown button
        this.addRenderableWidget(Button.builder(Component.literal(ChatFormatting.YELLOW + "⌛ Check Player Teleport Cooldown"), button -> {
            // This lookup needs no input, so the click always sends the command and closes.
            executeCommand("/tpacooldown");
            onClose();
        }).bounds(centerX - 100, centerY + 40, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        
        // Back button
        this.addRenderableWidget(Button.builder(Component.literal(ChatFormatting.GOLD + "← Back"), button -> {
            this.onClose();
        }).bounds(centerX - 100, centerY + 70, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        
        // The title at y=20 and the hint at y=40 sit above the input box, which starts 30 pixels
        // above the vertical centre.
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("Enter the home name to check its cooldown"),
            this.width / 2, 40, 0xFFAAAAAA);
    }
    
    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    private void executeCommand(String command) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // substring(1) drops the first character before sending, so every caller must pass a
            // command that starts with a slash. If there is no client or no player, the command is
            // silently dropped.
            this.minecraft.player.connection.sendCommand(command.substring(1));
        }
    }
}
