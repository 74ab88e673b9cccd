package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.client.gui.EmergencyTeleportConfirmScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles packets received by the client from the server.
 */
public class ClientPacketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientPacketHandler.class);

    /**
     * Handles the home list response from the server.
     * Updates the client-side home data manager with the received home data.
     */
    public static void handleHomeListResponse(HomeListResponsePacket packet, IPayloadContext context) {
        // Handlers are called off the client main thread, so the data manager is only updated from
        // the enqueued task.
        context.enqueueWork(() -> {
            // Set the complete home list
            ClientHomeDataManager.setHomes(packet.homes());
            
            // Also update cooldowns for all homes
            for (HomeListResponsePacket.HomeData home : packet.homes()) {
                // Cooldowns are stored per home name and applied after the full list is set. The
                // tick counts are the server's remaining values at send time.
                ClientHomeDataManager.setHomeCooldown(home.name(), home.remainingCooldownTicks());
            }
            
            LOGGER.debug("Received home list: {} homes", packet.homes().size());
        });
    }
    
    /**
     * Handles the player teleport cooldown sync packet from the server.
     */
    public static void handlePlayerTeleportCooldown(PlayerTeleportCooldownPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientHomeDataManager.setPlayerTeleportCooldown(packet.cooldownTicks());
            LOGGER.debug("Received player teleport cooldown: {} ticks", packet.cooldownTicks());
        });
    }
    
    /**
     * Handles the emergency teleport confirmation packet from the server.
     * Opens the emergency teleport confirmation GUI on the client.
     */
    public static void handleEmergencyTeleportConfirm(EmergencyTeleportConfirmPacket packet, IPayloadContext context) {
        // This log line runs on the network thread before the task is queued, so it shows up even
        // if the screen never opens.
        LOGGER.info("Received emergency teleport confirmation packet on client for home: {}", packet.homeName());
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // The current screen becomes the parent of the confirmation screen. It is null when no
            // screen is open, and the log below prints "null" for that case.
            Screen currentScreen = minecraft.screen;
            
            LOGGER.info("Opening emergency teleport confirmation GUI - Current screen: {}", 
                currentScreen != null ? currentScreen.getClass().getSimpleName() : "null");
            
            // Create and display the emergency teleport confirmation screen
            EmergencyTeleportConfirmScreen confirmScreen = new EmergencyTeleportConfirmScreen(
                currentScreen,
                packet.homeName(),
                packet.itemName(),
                packet.itemCount(),
                packet.remainingCooldownTicks(),
                packet.debuffDurationMinutes(),
                packet.weaknessAmplifier(),
                packet.slownessAmplifier()
            );
            
            // Screens may only be switched on the client thread, which is why this runs inside
            // enqueueWork.
            minecraft.setScreen(confirmScreen);
            LOGGER.info("Set emergency teleport confirmation screen as active screen for home: {}", packet.homeName());
        });
    }
    
    /**
     * Handles the death location response packet from the server.
     * Updates the client-side death location data and cooldown.
     */
    public static void handleDeathLocationResponse(DeathLocationResponsePacket packet, IPayloadContext context) {
        LOGGER.debug("Received death location data: hasLocation={}, cooldown={} ticks", 
            packet.hasDeathLocation(), packet.remainingCooldownTicks());
        // Fields are passed through unchanged. With no death location the server sends an empty
        // dimension key, 0,0,0 and a cooldown of 0.
        context.enqueueWork(() -> {
            ClientHomeDataManager.setDeathLocationData(
                packet.hasDeathLocation(),
                packet.dimensionKey(),
                packet.x(),
                packet.y(),
                packet.z(),
                packet.remainingCooldownTicks()
            );
        });
    }
}
