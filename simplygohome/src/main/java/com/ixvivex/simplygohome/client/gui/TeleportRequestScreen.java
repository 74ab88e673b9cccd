/*
 * Gives button shortcuts for the tpaccept, tpdeny and tpacooldown commands and shows the player's
 * teleport cooldown. init lays out five buttons spaced 30 px apart, with Back 40 px below the
 * last, and sends a cooldown request packet to the server. The render method then reads the
 * cooldown from ClientHomeDataManager every frame and formats it with formatTime, so the shown
 * value follows that store. pendingRequester is set only from outside through setPendingRequester;
 * while it is null, the screen says that no request is known.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Simplified Teleport Request screen - redirects to commands
 */
public class TeleportRequestScreen extends Screen {
    
    private final Screen parentScreen;
    private static final int BUTTON_WIDTH = 250;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Null means no known requester; setPendingRequester is the only place in this class that
     * assigns it.
     */
    private String pendingRequester = null;
    
    public TeleportRequestScreen(Screen parentScreen) {
        super(Component.literal("☰ Teleport Requests"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // Example: with height 240, the buttons sit at y = 80, 110, 140 and 170, and Back sits at
        // 210.
        int startY = this.height / 3;
        int y = startY;
        
        // Check for pending requests button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.YELLOW + "Check for Pending Requests"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    // Sends the same tpaccept command as the Accept button, but it leaves the
                    // screen open and posts a local chat line instead of closing.
                    this.minecraft.player.connection.sendCommand("tpaccept");
                    this.minecraft.player.sendSystemMessage(
                        Component.literal(ChatFormatting.GRAY + "Checking for pending teleport requests..."));
                }
            }
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        y += 30;
        
        // Accept button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GREEN + "✓ Accept Request"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.connection.sendCommand("tpaccept");
                    // Closing only after sending, and only when a player exists, keeps the screen
                    // up if the command could not be sent.
                    this.onClose();
                }
            }
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        y += 30;
        
        // Deny button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.RED + "✖ Deny Request"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.connection.sendCommand("tpdeny");
                    this.onClose();
                }
            }
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        y += 30;
        
        // Check cooldown button
        this.addRenderableWidget(Button.builder(
            Component.literal("Check Cooldown Status"),
            button -> {
                if (this.minecraft != null && this.minecraft.player != null) {
                    // Unlike Accept and Deny, this leaves the screen open after sending.
                    this.minecraft.player.connection.sendCommand("tpacooldown");
                }
            }
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        y += 40;
        
        // Back button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "← Back"),
            button -> this.onClose()
        )
        .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
        
        // Request current cooldown status
        if (this.minecraft != null && this.minecraft.player != null) {
            // Sent each time init runs; the screen reads the cooldown only from
            // ClientHomeDataManager, never from this call directly.
            ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        
        // Title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        
        // Subtitle
        graphics.centeredText(this.font, Component.literal("Manage Teleport Requests"),
            this.width / 2, 35, 0xFFAAAAAA);
        
        // Cooldown info
        long cooldownTicks = ClientHomeDataManager.getPlayerTeleportCooldown();
        // Zero or negative counts as ready, so formatTime only ever receives positive ticks.
        if (cooldownTicks > 0) {
            String cooldownText = formatTime(cooldownTicks);
            graphics.centeredText(this.font, Component.literal(ChatFormatting.RED + "You are on cooldown: " + ChatFormatting.YELLOW + cooldownText),
                this.width / 2, 50, 0xFFFF5555);
        } else {
            graphics.centeredText(this.font, Component.literal(ChatFormatting.GREEN + "You are ready to teleport!"),
                this.width / 2, 50, 0xFF55FF55);
        }
        
        // Pending request info
        if (pendingRequester != null) {
            // Drawn at y = 65, the same line the no-request message uses.
            graphics.centeredText(this.font, Component.literal(ChatFormatting.YELLOW + "Pending request from: " + ChatFormatting.GREEN + pendingRequester),
                this.width / 2, 65, 0xFF5555FF);
        } else {
            graphics.centeredText(this.font, Component.literal(ChatFormatting.GRAY + "No pending requests detected"),
                this.width / 2, 65, 0xFF888888);
            // This second grey line at y = 77 appears only when no requester is known.
            graphics.centeredText(this.font, Component.literal(ChatFormatting.GRAY + "Use commands above or check chat"),
                this.width / 2, 77, 0xFF888888);
        }
    }
    
    public void setPendingRequester(String requesterName) {
        // Takes effect on the next frame because the render method reads the field on every draw;
        // passing null brings back the no-request text.
        this.pendingRequester = requesterName;
    }
    
    @Override
    public void onClose() {
        // Restores parentScreen; Accept, Deny and Back all end here.
        this.minecraft.gui.setScreen(parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
    
    private String formatTime(long ticks) {
        // Divides by 20 game ticks per second; integer division drops partial seconds, so 19 ticks
        // shows as "0s".
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        
        // Example: 75000 ticks is 3750 s, 62 min and 1 h; taking minutes and seconds modulo 60
        // gives "1h 2m 30s". Only units from the largest non-zero one downward are shown.
        if (hours > 0) {
            minutes = minutes % 60;
            seconds = seconds % 60;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            // Example: 1300 ticks is 65 s and 1 min, so the result is "1m 5s".
            seconds = seconds % 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
