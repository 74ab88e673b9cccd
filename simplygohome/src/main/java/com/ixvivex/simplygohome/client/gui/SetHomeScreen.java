/*
 * Lets the player name a new home and sends it to the server as a sethome command, then returns to
 * the screen it was opened from. init builds the name field and buttons, disabling Create while
 * the player is in the End unless ClientHomeDataManager allows it there. createHome checks the
 * trimmed name and, when a check fails, stores a message in errorMessage. The render method draws
 * that message each frame, and the field's responder clears it on the next edit, so a failed
 * attempt never closes the screen.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.util.DimensionRules;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Simplified Set Home screen - quick home creation
 */
public class SetHomeScreen extends Screen {
    
    /**
     * Screen restored by onClose, whether the player cancels or a home is sent; it is stored as
     * given, with no null check.
     */
    private final Screen parentScreen;
    private EditBox nameInput;
    /**
     * Empty means no error and drawing is skipped then, so this field must never be null.
     */
    private String errorMessage = "";
    private Button createButton;
    
    public SetHomeScreen(Screen parentScreen) {
        super(Component.literal("✓ Create New Home"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        // Name input field
        this.nameInput = new EditBox(
            this.font,
            centerX - 150,
            centerY - 10,
            300,
            25,
            Component.literal("Home name")
        );
        // Caps typing at 32 characters, the upper bound named in the hint text; createHome itself
        // only enforces the lower bound of 2.
        this.nameInput.setMaxLength(32);
        this.nameInput.setHint(Component.literal("Enter home name..."));
        // An error stays on screen until the name is edited.
        this.nameInput.setResponder(value -> errorMessage = "");
        this.addRenderableWidget(this.nameInput);
        this.setInitialFocus(this.nameInput);
        
        // Create button with dimension check
        boolean canSetHome = ClientHomeDataManager.isAllowSetHomeInEnd() ||
            (this.minecraft != null && this.minecraft.player != null && 
             !DimensionRules.isTheEnd(this.minecraft.player.level()));
        
        // canSetHome is false when End homes are disallowed and either the player is in the End or
        // no player is loaded. It is computed only when init runs, so changing dimension with the
        // screen open does not update it.
        this.createButton = this.addRenderableWidget(Button.builder(
            Component.literal(canSetHome ? 
                ChatFormatting.GREEN + "✓ Create Home" :
                ChatFormatting.DARK_GRAY + "✓ Create Home (End blocked)"),
            button -> createHome()
        )
        .bounds(centerX - 100, centerY + 35, 200, 25)
        .build());
        // An inactive button ignores clicks, so createHome is never reached while setting a home
        // is blocked.
        this.createButton.active = canSetHome;
        
        // Cancel button
        this.addRenderableWidget(Button.builder(
            Component.literal("Cancel"),
            button -> onClose()
        )
        .bounds(centerX - 60, centerY + 70, 120, 20)
        .build());
    }
    
    private void createHome() {
        // Trimming first means leading or trailing spaces are dropped silently, while inner spaces
        // are rejected below; for example " a b " becomes "a b" and fails the space check.
        String homeName = nameInput.getValue().trim();
        
        if (homeName.isEmpty()) {
            errorMessage = ChatFormatting.RED + "Please enter a home name";
            return;
        }
        
        // Validate name
        if (homeName.contains(" ")) {
            // The pattern check below would reject spaces too; testing them first gives the player
            // a more specific message.
            errorMessage = ChatFormatting.RED + "Home name cannot contain spaces";
            return;
        }
        
        // Length is counted after trimming, so " x " fails here as the one-character "x".
        if (homeName.length() < 2) {
            errorMessage = ChatFormatting.RED + "Home name must be at least 2 characters";
            return;
        }
        
        // Any other character, as in "ab!", ends here; a name that passes holds only ASCII
        // letters, digits, underscores and hyphens.
        if (!homeName.matches("[a-zA-Z0-9_-]+")) {
            errorMessage = ChatFormatting.RED + "Only letters, numbers, _ and - allowed";
            return;
        }
        
        // Send command to server
        if (this.minecraft != null && this.minecraft.player != null) {
            // sendCommand takes the command without its leading slash. If no client or player is
            // present, nothing is sent and the screen stays open.
            this.minecraft.player.connection.sendCommand("sethome " + homeName);
            onClose();
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        
        int centerY = this.height / 2;
        
        // Title
        graphics.centeredText(this.font, this.title, this.width / 2, centerY - 60, 0xFFFFFFFF);
        
        // Instructions
        graphics.centeredText(this.font,
            Component.literal(ChatFormatting.GRAY + "Choose a unique name for your new home"),
            this.width / 2, centerY - 45, 0xFFAAAAAA);
        
        // Label
        graphics.text(this.font, 
            Component.literal(ChatFormatting.WHITE + "Home Name:"),
            this.width / 2 - 150, centerY - 25, 0xFFFFFFFF);
        
        // Hint
        graphics.centeredText(this.font,
            Component.literal(ChatFormatting.DARK_GRAY + "2-32 characters | Letters, numbers, _ and -"),
            this.width / 2, centerY + 17, 0xFF888888);
        
        // Error message
        if (!errorMessage.isEmpty()) {
            graphics.centeredText(this.font,
                Component.literal(errorMessage),
                this.width / 2, centerY - 40, 0xFFFF5555);
        }
        
        // Character count
        String currentName = nameInput.getValue();
        if (!currentName.isEmpty()) {
            // Counts the untrimmed text, so surrounding spaces show in the total even though
            // createHome drops them.
            int charCount = currentName.length();
            String countText = ChatFormatting.GRAY + "" + charCount + "/32 characters";
            graphics.text(this.font,
                Component.literal(countText),
                this.width / 2 + 155, centerY - 5, 0xFF888888);
        }
    }
    
    @Override
    public void onClose() {
        // Hands control back to parentScreen; createHome also calls this after a successful send.
        this.minecraft.gui.setScreen(parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
