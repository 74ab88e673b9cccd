package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Variant of the player teleport menu that offers accept and deny directly instead of opening a
 * separate request screen.
 */
public class PlayerTeleportScreenSimple extends class_437 {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    
    private final class_437 parentScreen;
    private class_342 playerNameInput;
    private int tickCounter = 0;
    /**
     * Same 20-tick period as formatTime's divisor.
     */
    private static final int TICK_RATE = 20;
    
    public PlayerTeleportScreenSimple(class_437 parentScreen) {
        super(class_2561.method_43470("Player Teleport"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;
        int startY = this.field_22790 / 3;
        
        // Player name input
        this.playerNameInput = new class_342(this.field_22793, centerX - (BUTTON_WIDTH / 2), startY, 
            BUTTON_WIDTH, BUTTON_HEIGHT, class_2561.method_43470("Player Name"));
        this.playerNameInput.method_47404(class_2561.method_43470("Enter player name..."));
        // 16 characters, matching PlayerTeleportScreen's username limit.
        this.playerNameInput.method_1880(16);
        this.method_37063(playerNameInput);
        
        // Send TPA button
        class_4185 sendButton = class_4185.method_46430(
            class_2561.method_43470("Send Teleport Request"),
            button -> {
                // Blank or all-space input sends nothing.
                String playerName = playerNameInput.method_1882().trim();
                if (!playerName.isEmpty()) {
                    // Unlike PlayerTeleportScreen, this screen stays open after sending, so
                    // pressing again sends another request. The command is given without a leading
                    // slash.
                    this.field_22787.field_1724.field_3944.method_45730("tpa " + playerName);
                }
            })
            .method_46434(centerX - (BUTTON_WIDTH / 2), startY + 30, BUTTON_WIDTH, BUTTON_HEIGHT)
            .method_46431();
        this.method_37063(sendButton);
        
        // Accept request button
        class_4185 acceptButton = class_4185.method_46430(
            class_2561.method_43470("Accept Request"),
            button -> {
                if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                    // Acts on whatever request the server currently holds for this player. No
                    // requester is chosen here.
                    this.field_22787.field_1724.field_3944.method_45730("tpaccept");
                }
            })
            .method_46434(centerX - (BUTTON_WIDTH / 2), startY + 60, BUTTON_WIDTH, BUTTON_HEIGHT)
            .method_46431();
        this.method_37063(acceptButton);
        
        // Deny request button
        class_4185 denyButton = class_4185.method_46430(
            class_2561.method_43470("Deny Request"),
            button -> {
                if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.field_3944.method_45730("tpdeny");
                }
            })
            .method_46434(centerX - (BUTTON_WIDTH / 2), startY + 90, BUTTON_WIDTH, BUTTON_HEIGHT)
            .method_46431();
        this.method_37063(denyButton);
        
        // View Cooldown button
        class_4185 cooldownButton = class_4185.method_46430(
            class_2561.method_43470("View Cooldown"),
            button -> {
                if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.field_3944.method_45730("tpacooldown");
                }
            })
            .method_46434(centerX - (BUTTON_WIDTH / 2), startY + 120, BUTTON_WIDTH, BUTTON_HEIGHT)
            .method_46431();
        this.method_37063(cooldownButton);
        
        // Back button
        class_4185 backButton = class_4185.method_46430(
            class_2561.method_43470("Back"),
            button -> this.method_25419())
            .method_46434(centerX - (BUTTON_WIDTH / 2), this.field_22790 - 30, BUTTON_WIDTH, BUTTON_HEIGHT)
            .method_46431();
        this.method_37063(backButton);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        
        // Draw title
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        
        // Draw info text
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("Teleport to other players"), 
            this.field_22789 / 2, 40, 0xAAAAAA);
        
        // Display cooldown information
        long cooldown = ClientHomeDataManager.getPlayerTeleportCooldown();
        // The value is in ticks. Until the first periodic reply arrives, this shows whatever
        // ClientHomeDataManager already holds, because init sends no request.
        if (cooldown > 0) {
            String cooldownText = formatTime(cooldown);
            guiGraphics.method_27534(this.field_22793, 
                class_2561.method_43470("§cCooldown: " + cooldownText), 
                this.field_22789 / 2, 52, 0xFF5555);
        } else {
            guiGraphics.method_27534(this.field_22793, 
                class_2561.method_43470("§aReady to teleport! (No cooldown)"), 
                this.field_22789 / 2, 52, 0x55FF55);
        }
    }
    
    @Override
    public void method_25419() {
        // Returns to the opening screen.
        this.field_22787.method_1507(parentScreen);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
    
    /**
     * The only cooldown request this screen makes is here, every TICK_RATE ticks. The first one
     * goes out on the 20th tick after opening.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        
        // Request cooldown updates from server periodically
        tickCounter++;
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
            }
        }
    }
    
    /**
     * Same tick-to-text rule as the other screens. For example, 1300 ticks is 65 s, giving "1m
     * 5s", and under 20 ticks gives "0s".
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
