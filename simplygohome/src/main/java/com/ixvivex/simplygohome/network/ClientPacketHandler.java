/*
 * Applies server replies on the client. It stores home lists, cooldowns, death location data and
 * mod settings in ClientHomeDataManager, and opens the emergency teleport confirmation screen.
 * FabricNetwork calls each method inside client.execute, so all of them run on the client thread,
 * where replacing screens and updating shared client state takes place.
 */
package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.client.gui.EmergencyTeleportConfirmScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientPacketHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientPacketHandler.class);
    
    /**
     * Holds static handlers only, so no instances are made.
     */
    private ClientPacketHandler() {
    }
    
    public static void handleHomeListResponse(HomeListResponsePacket packet) {
        // Per-home cooldowns are set by home name first, so the listeners that setHomes runs read
        // this reply's values. An empty list sets no cooldowns.
        for (HomeListResponsePacket.HomeData home : packet.homes()) {
            // Each home gets two separate cooldowns, both in ticks and both keyed by the home's
            // name.
            ClientHomeDataManager.setHomeCooldown(home.name(), home.remainingCooldownTicks());
            ClientHomeDataManager.setHomeCreationCooldown(home.name(), home.remainingCreationCooldownTicks());
        }
        ClientHomeDataManager.setHomes(packet.homes());
        LOGGER.debug("Received home list: {} homes", packet.homes().size());
    }
    
    /**
     * Stores the single player-wide cooldown as received, in ticks, without converting it.
     */
    public static void handlePlayerTeleportCooldown(PlayerTeleportCooldownPacket packet) {
        ClientHomeDataManager.setPlayerTeleportCooldown(packet.cooldownTicks());
        LOGGER.debug("Received player teleport cooldown: {} ticks", packet.cooldownTicks());
    }
    
    public static void handleEmergencyTeleportConfirm(EmergencyTeleportConfirmPacket packet) {
        Minecraft client = Minecraft.getInstance();
        // Captured before setScreen replaces it, so the confirm screen is given whatever was
        // showing.
        Screen previousScreen = client.gui.screen();
        
        // Every packet field is passed through unchanged, in record order. Any formatting of the
        // item, the minutes or the amplifiers is left to the screen.
        client.gui.setScreen(new EmergencyTeleportConfirmScreen(
                previousScreen,
                packet.homeName(),
                packet.itemName(),
                packet.itemCount(),
                packet.remainingCooldownTicks(),
                packet.debuffDurationMinutes(),
                packet.weaknessAmplifier(),
                packet.slownessAmplifier()
        ));
        // Logged at info level, unlike the other handlers here, which log at debug.
        LOGGER.info("Opened emergency teleport confirmation screen for home: {}", packet.homeName());
    }
    
    public static void handleDeathLocationResponse(DeathLocationResponsePacket packet) {
        // Forwards the dimension and coordinates even when hasDeathLocation is false. The stored
        // data then holds whatever the server filled in for those fields.
        ClientHomeDataManager.setDeathLocationData(
                packet.hasDeathLocation(),
                packet.dimensionKey(),
                packet.x(),
                packet.y(),
                packet.z(),
                packet.remainingCooldownTicks()
        );
        LOGGER.debug("Received death location data: hasLocation={}, cooldown={} ticks",
                packet.hasDeathLocation(), packet.remainingCooldownTicks());
    }
    
    public static void handleModSettingsSync(ModSettingsSyncPacket packet) {
        // Nine values are forwarded in packet order. Most are booleans, so swapping two arguments
        // would still compile but would apply the wrong setting.
        ClientHomeDataManager.applyModSettings(
                packet.enableAcceleration(),
                packet.enableEmergency(),
                packet.enableDeathTeleport(),
                packet.allowTpaToPlayersInEnd(),
                packet.allowSetHomeInEnd(),
                packet.allowDeathTeleportInEnd(),
                packet.allowCrossDimensionHomeTeleport(),
                packet.allowTeleportToHomesInEnd(),
                packet.homeCreationCooldownSeconds()
        );
        LOGGER.debug("Received mod settings sync");
    }
}
