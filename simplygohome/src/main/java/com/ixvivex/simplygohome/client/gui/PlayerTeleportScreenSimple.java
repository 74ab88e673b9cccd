/*
 * Builds a client screen for teleport requests between players. It has a name box and buttons that
 * send the tpa, tpaccept, tpdeny and tpacooldown commands over the player's connection, plus a
 * Back button that reopens the screen that opened this one. While the screen is open, tick sends a
 * cooldown request packet to the server about once a second. Each render reads the latest cooldown
 * from ClientHomeDataManager and shows it as a countdown or as a ready message. init places every
 * widget from the current width and height, so the layout follows the window size whenever init
 * runs.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PlayerTeleportScreenSimple extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    
    private final Screen parentScreen;
    private EditBox playerNameInput;
    /**
     * Counts client ticks since the last cooldown request and is reset to zero once it reaches
     * TICK_RATE.
     */
    private int tickCounter = 0;
    /**
     * At the game's 20 ticks per second, this sends one cooldown request per second.
     */
    private static final int TICK_RATE = 20;
    
    public PlayerTeleportScreenSimple(Screen parentScreen) {
        super(Component.literal("Player Teleport"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        // Widgets stack 30 pixels apart from a third of the height down; with a height of 240, the
        // input sits at 80 and the cooldown button at 200.
        int startY = this.height / 3;
        
        // Player name input
        this.playerNameInput = new EditBox(this.font, centerX - (BUTTON_WIDTH / 2), startY, 
            BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Player Name"));
        this.playerNameInput.setHint(Component.literal("Enter player name..."));
        // Caps input at 16 characters, the length limit of Minecraft player names.
        this.playerNameInput.setMaxLength(16);
        this.addRenderableWidget(playerNameInput);
        
        // Send TPA button
        Button sendButton = Button.builder(
            Component.literal("Send Teleport Request"),
            button -> {
                // Trimming means blank or space-only input sends nothing; otherwise the name is
                // appended after "tpa " and sent as a command without a leading slash.
                String playerName = playerNameInput.getValue().trim();
                if (!playerName.isEmpty()) {
                    this.minecraft.player.connection.sendCommand("tpa " + playerName);
                }
            })
            .bounds(centerX - (BUTTON_WIDTH / 2), startY + 30, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build();
        this.addRenderableWidget(sendButton);
        
        // Accept request button
        Button acceptButton = Button.builder(
            Component.literal("Accept Request"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.connection.sendCommand("tpaccept");
                }
            })
            .bounds(centerX - (BUTTON_WIDTH / 2), startY + 60, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build();
        this.addRenderableWidget(acceptButton);
        
        // Deny request button
        Button denyButton = Button.builder(
            Component.literal("Deny Request"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.connection.sendCommand("tpdeny");
                }
            })
            .bounds(centerX - (BUTTON_WIDTH / 2), startY + 90, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build();
        this.addRenderableWidget(denyButton);
        
        // View Cooldown button
        Button cooldownButton = Button.builder(
            Component.literal("View Cooldown"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.connection.sendCommand("tpacooldown");
                }
            })
            .bounds(centerX - (BUTTON_WIDTH / 2), startY + 120, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build();
        this.addRenderableWidget(cooldownButton);
        
        // Back button
        Button backButton = Button.builder(
            Component.literal("Back"),
            button -> this.onClose())
            .bounds(centerX - (BUTTON_WIDTH / 2), this.height - 30, BUTTON_WIDTH, BUTTON_HEIGHT)
            .build();
        // Back is anchored 30 pixels above the bottom edge, not to startY. It goes through
        // onClose, so the button and the Escape key both return to parentScreen.
        this.addRenderableWidget(backButton);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        
        // Draw title
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        
        // Draw info text
        guiGraphics.centeredText(this.font, Component.literal("Teleport to other players"), 
            this.width / 2, 40, 0xFFAAAAAA);
        
        // Display cooldown information
        long cooldown = ClientHomeDataManager.getPlayerTeleportCooldown();
        // The cooldown is in ticks, as formatTime divides by 20; zero or any negative value shows
        // the ready message instead.
        if (cooldown > 0) {
            String cooldownText = formatTime(cooldown);
            guiGraphics.centeredText(this.font, 
                Component.literal("§cCooldown: " + cooldownText), 
                this.width / 2, 52, 0xFFFF5555);
        } else {
            guiGraphics.centeredText(this.font, 
                Component.literal("§aReady to teleport! (No cooldown)"), 
                this.width / 2, 52, 0xFF55FF55);
        }
    }
    
    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while this screen is open, so ticks
        // and cooldown updates go on.
        return false;
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Request cooldown updates from server periodically
        tickCounter++;
        // After the 20th tick the counter resets, so requests repeat every 20 ticks rather than
        // firing on every tick.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            // The packet is sent only while a client and a player exist, so nothing goes out when
            // no world is loaded.
            if (this.minecraft != null && this.minecraft.player != null) {
                ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
            }
        }
    }
    
    /**
     * Splits ticks into whole hours, minutes and seconds, dropping partial seconds; 75000 ticks
     * gives 3750 seconds, 62 minutes and 1 hour, which prints "1h 2m 30s". Anything under 20 ticks
     * prints "0s".
     */
    private String formatTime(long ticks) {
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        
        if (hours > 0) {
            minutes = minutes % 60;
            seconds = seconds % 60;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            seconds = seconds % 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
