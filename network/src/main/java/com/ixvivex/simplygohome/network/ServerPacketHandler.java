/*
 * Runs on the server for each request packet a client sends. Every public handler defers its body
 * to the main game thread with enqueueWork, acts only when the sender is a ServerPlayer, reads or
 * changes state held by the singleton home, cooldown, death location, delay, acceleration and
 * emergency managers, and answers with reply packets or chat messages. Cooldowns live in one
 * CooldownManager, keyed by player UUID plus a string that is either a home name or one of the
 * reserved keys "_player_teleport_" and "__death_location__". Emergency teleports take two round
 * trips: an EMERGENCY TeleportRequestPacket asks the player to confirm, and a later
 * EmergencyTeleportConfirmResponsePacket carries the answer.
 */
package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.acceleration.AccelerationManager;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.DeathLocationManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.data.HomeStorage;
import com.ixvivex.simplygohome.emergency.EmergencyTeleportHandler;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles packets received by the server.
 */
public class ServerPacketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerPacketHandler.class);

    /**
     * Handles home list request from client.
     */
    public static void handleHomeListRequest(HomeListRequestPacket packet, IPayloadContext context) {
        // enqueueWork moves the body off the network thread onto the server thread, so the storage
        // and cooldown reads below happen between ticks.
        context.enqueueWork(() -> {
            Player player = context.player();
            // A sender that is not a ServerPlayer gets no reply at all, not even an empty list.
            if (player instanceof ServerPlayer serverPlayer) {
                HomeStorage storage = HomeStorage.getInstance();
                Map<String, HomeLocation> homes = storage.getHomes(serverPlayer.getUUID());
                
                // Convert to packet format
                List<HomeListResponsePacket.HomeData> homeDataList = new ArrayList<>();
                CooldownManager cooldownMgr = CooldownManager.getInstance();
                
                // Builds one HomeData per stored home. The dimension is sent as its identifier
                // string, and each remaining cooldown is read at this moment, so the client
                // receives a snapshot taken at request time.
                for (Map.Entry<String, HomeLocation> entry : homes.entrySet()) {
                    String name = entry.getKey();
                    HomeLocation loc = entry.getValue();
                    long remainingTicks = cooldownMgr.getRemainingTicks(serverPlayer.getUUID(), name);
                    homeDataList.add(new HomeListResponsePacket.HomeData(
                        name,
                        loc.levelKey().identifier().toString(),
                        loc.blockPos().getX(),
                        loc.blockPos().getY(),
                        loc.blockPos().getZ(),
                        remainingTicks
                    ));
                }
                
                // Send packet back to client
                HomeListResponsePacket response = new HomeListResponsePacket(homeDataList);
                // Two separate replies go back on the same connection: the list first, then the
                // player-wide teleport cooldown under the reserved key. The client stores that
                // cooldown apart from the per-home cooldowns.
                context.reply(response);
                
                // Also send player teleport cooldown
                long playerTeleportRemaining = cooldownMgr.getRemainingTicks(serverPlayer.getUUID(), "_player_teleport_");
                context.reply(new PlayerTeleportCooldownPacket(playerTeleportRemaining));
                
                LOGGER.debug("Sent home list to player {} ({} homes)", serverPlayer.getName().getString(), homeDataList.size());
            }
        });
    }
    
    /**
     * Handles player teleport cooldown request from client.
     */
    public static void handlePlayerTeleportCooldownRequest(PlayerTeleportCooldownRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                CooldownManager cooldownMgr = CooldownManager.getInstance();
                // Uses the same reserved key as handleHomeListRequest, so both paths report the
                // same player-wide value.
                long remaining = cooldownMgr.getRemainingTicks(serverPlayer.getUUID(), "_player_teleport_");
                
                // Send response packet back to client
                context.reply(new PlayerTeleportCooldownPacket(remaining));
            }
        });
    }
    
    /**
     * Handles teleport request from client.
     */
    public static void handleTeleportRequest(TeleportRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                String homeName = packet.homeName();
                
                // Both teleport types do the same home and dimension lookups and then diverge:
                // NORMAL goes through TeleportDelayManager, EMERGENCY through
                // EmergencyTeleportHandler. A type that is neither is ignored without any reply.
                if (packet.teleportType() == TeleportRequestPacket.TeleportType.NORMAL) {
                    // Handle normal home teleportation
                    HomeStorage storage = HomeStorage.getInstance();
                    HomeLocation location = storage.getHome(serverPlayer.getUUID(), homeName);
                    
                    // A missing home ends the request with a chat error before any dimension or
                    // cooldown work is done.
                    if (location == null) {
                        serverPlayer.sendSystemMessage(Component.literal("§cHome '" + homeName + "' not found!"));
                        return;
                    }
                    
                    try {
                    ServerLevel currentLevel = serverPlayer.level();
                    MinecraftServer server = currentLevel.getServer();
                        // Resolves the level key stored with the home against the server's loaded
                        // levels. A null result means that dimension is not available on this
                        // server.
                        ServerLevel targetLevel = server.getLevel(location.levelKey());
                        
                        if (targetLevel == null) {
                            serverPlayer.sendSystemMessage(Component.literal("§cInvalid dimension!"));
                            return;
                        }
                        
                        CooldownManager cooldownMgr = CooldownManager.getInstance();
                        // The cooldown check comes after the home and dimension checks. A player
                        // asking for a missing home is therefore told it is missing, not that it
                        // is on cooldown.
                        if (cooldownMgr.isOnCooldown(serverPlayer.getUUID(), homeName)) {
                            long remaining = cooldownMgr.getRemainingTicks(serverPlayer.getUUID(), homeName);
                            String timeStr = cooldownMgr.formatTime(remaining);
                            serverPlayer.sendSystemMessage(Component.literal("§cCooldown remaining: " + timeStr));
                            return;
                        }
                        
                        // The delayed action lands on the block centre and keeps y. A home at
                        // block (10, 64, -3) puts the player at (10.5, 64, -2.5) with the stored
                        // yaw and pitch.
                        // Use delay system for the teleportation
                        TeleportDelayManager.getInstance().startTeleport(
                            serverPlayer, 
                            homeName, 
                            () -> {
                                // This will be called after the delay completes
                                serverPlayer.teleportTo(targetLevel,
                                    location.blockPos().getX() + 0.5,
                                    location.blockPos().getY(),
                                    location.blockPos().getZ() + 0.5,
                                    Collections.emptySet(),
                                    location.yaw(),
                                    location.pitch(),
                                    false);
                                
                                // Start cooldown after teleportation
                                cooldownMgr.startCooldown(serverPlayer.getUUID(), homeName);
                                
                                // This message is sent only once the delayed action runs. The
                                // per-home cooldown was started just before it inside the same
                                // action, not when the request arrived, and the action uses the
                                // targetLevel and location captured at request time.
                                serverPlayer.sendSystemMessage(Component.literal("§aTeleported to home '" + homeName + "'."));
                            }
                        );
                    } catch (Exception e) {
                        // Exceptions from the lookups or from startTeleport are logged with their
                        // stack trace, and the player sees only a generic failure message.
                        LOGGER.error("Error during teleport", e);
                        serverPlayer.sendSystemMessage(Component.literal("§cTeleport failed!"));
                    }
                } else if (packet.teleportType() == TeleportRequestPacket.TeleportType.EMERGENCY) {
                    // Handle emergency teleportation
                    HomeStorage storage = HomeStorage.getInstance();
                    HomeLocation location = storage.getHome(serverPlayer.getUUID(), homeName);
                    
                    if (location == null) {
                        serverPlayer.sendSystemMessage(Component.literal("§cHome '" + homeName + "' not found!"));
                        return;
                    }
                    
                    try {
                        ServerLevel currentLevel = serverPlayer.level();
                        MinecraftServer server = currentLevel.getServer();
                        ServerLevel targetLevel = server.getLevel(location.levelKey());
                        
                        if (targetLevel == null) {
                            serverPlayer.sendSystemMessage(Component.literal("§cInvalid dimension!"));
                            return;
                        }
                        
                        // Process the emergency teleport request
                        EmergencyTeleportHandler.EmergencyResult result = 
                            EmergencyTeleportHandler.getInstance()
                                .requestEmergency(serverPlayer, homeName, location, targetLevel);
                        
                        // There are three outcomes. If confirmation is needed, the client gets
                        // either the GUI packet or chat text. A failure is shown as the result's
                        // message in red. A success that needs no confirmation sends nothing from
                        // this method.
                        if (result.needsConfirmation()) {
                            // Emergency teleport needs confirmation - check if we should open GUI or use chat
                            LOGGER.info("Emergency teleport needs confirmation - shouldOpenGui: {}, itemCount: {}", 
                                result.shouldOpenGui(), result.getItemCount());
                            // shouldOpenGui picks the path. The GUI packet carries the item cost,
                            // remaining cooldown and debuff values for the confirmation screen,
                            // while the chat fallback prints its own warning.
                            if (result.shouldOpenGui()) {
                                // Send emergency teleport confirmation GUI packet to client
                                EmergencyTeleportConfirmPacket confirmPacket = new EmergencyTeleportConfirmPacket(
                                    result.getHomeName(),
                                    result.getItemName(),
                                    result.getItemCount(),
                                    result.getRemainingTicks(),
                                    result.getDebuffDurationMinutes(),
                                    result.getWeaknessAmplifier(),
                                    result.getSlownessAmplifier()
                                );
                                LOGGER.info("Sending emergency teleport GUI packet to client for home: {}", result.getHomeName());
                                // ClientPacketHandler.handleEmergencyTeleportConfirm receives this
                                // and opens EmergencyTeleportConfirmScreen on top of the current
                                // screen. The player's choice comes back through
                                // handleEmergencyTeleportConfirmResponse.
                                context.reply(confirmPacket);
                            } else {
                                // Fallback to chat messages for confirmation
                                LOGGER.info("Using fallback chat confirmation for emergency teleport");
                                sendEmergencyTeleportChatConfirmation(serverPlayer, homeName, result);
                            }
                        } else if (!result.isSuccess()) {
                            // Emergency teleport failed
                            serverPlayer.sendSystemMessage(Component.literal("§c" + result.getMessage()));
                        }
                        
                    } catch (Exception e) {
                        // Mirrors the normal branch: any exception while resolving the level or
                        // asking EmergencyTeleportHandler is logged and reported as a generic
                        // failure.
                        LOGGER.error("Error during emergency teleport", e);
                        serverPlayer.sendSystemMessage(Component.literal("§cEmergency teleport failed!"));
                    }
                }
            }
        });
    }
    
    /**
     * Handles acceleration request from client.
     */
    public static void handleAccelerateRequest(AccelerateRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                AccelerationManager accelMgr = AccelerationManager.getInstance();
                AccelerationManager.AccelerationResult result = 
                    accelMgr.accelerate(serverPlayer, packet.homeName(), packet.recipeId());
                
                // On success the home list is sent again so the client sees the changed cooldowns.
                // handleHomeListRequest gets a fresh empty request and the same context, enqueues
                // its own work, and replies on the same connection.
                if (result.isSuccess()) {
                    // Notify the player of the successful acceleration
                    serverPlayer.sendSystemMessage(Component.literal("§a" + result.getMessage()));
                    
                    // Resend home list to update cooldowns
                    handleHomeListRequest(new HomeListRequestPacket(), context);
                } else {
                    // A failure only relays the manager's message, and the client's home list is
                    // not refreshed.
                    serverPlayer.sendSystemMessage(Component.literal("§c" + result.getMessage()));
                }
            }
        });
    }
    
    /**
     * Sends emergency teleport confirmation chat messages as fallback.
     */
    private static void sendEmergencyTeleportChatConfirmation(ServerPlayer serverPlayer, String homeName, 
                                                            EmergencyTeleportHandler.EmergencyResult result) {
        long remainingSeconds = result.getRemainingTicks() / 20;
        long remainingMinutes = remainingSeconds / 60;
        
        // Build warning message
        serverPlayer.sendSystemMessage(Component.literal("§c⚠ EMERGENCY TELEPORT WARNING ⚠"));
        serverPlayer.sendSystemMessage(Component.literal("§eTarget: §f" + homeName));
        // Item name and count come from the result, so the chat text shows the same cost the GUI
        // path would show.
        serverPlayer.sendSystemMessage(Component.literal("§eRequired: §f" + result.getItemCount() + " x " + result.getItemName()));
        
        // Slowness uses half the minutes, again with integer division, so 1 minute of Weakness
        // pairs with 0m of Slowness.
        if (remainingMinutes > 0) {
            serverPlayer.sendSystemMessage(Component.literal("§eDebuffs: §cWeakness II for " + remainingMinutes + "m, Slowness I for " + (remainingMinutes / 2) + "m"));
        } else {
            serverPlayer.sendSystemMessage(Component.literal("§eDebuffs: §aNone (no cooldown)"));
        }
        
        // The chat path ends here and stores nothing. confirmEmergency later takes only the
        // player, so the pending request must be held by EmergencyTeleportHandler, not by this
        // class.
        serverPlayer.sendSystemMessage(Component.literal("§aType /confirmemergency to proceed"));
    }
    
    /**
     * Handles emergency teleport confirmation response from client.
     */
    public static void handleEmergencyTeleportConfirmResponse(EmergencyTeleportConfirmResponsePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                EmergencyTeleportHandler handler = 
                    EmergencyTeleportHandler.getInstance();
                
                // A true flag runs the pending teleport through confirmEmergency. A false flag
                // discards it with cancelEmergency by UUID and always reports the cancellation,
                // whether or not anything was pending.
                if (packet.confirm()) {
                    // Player confirmed emergency teleport
                    EmergencyTeleportHandler.EmergencyResult result = 
                        handler.confirmEmergency(serverPlayer);
                    
                    if (result.isSuccess()) {
                        serverPlayer.sendSystemMessage(Component.literal("§aEmergency teleport completed!"));
                        // Runs only after a successful confirm. It closes whatever container menu
                        // the player has open on the server side.
                        serverPlayer.closeContainer(); // Close any open containers after teleport
                    } else {
                        serverPlayer.sendSystemMessage(Component.literal("§c" + result.getMessage()));
                    }
                } else {
                    // Player cancelled emergency teleport
                    handler.cancelEmergency(serverPlayer.getUUID());
                    serverPlayer.sendSystemMessage(Component.literal("§7Emergency teleport cancelled."));
                }
                
                // Logged for both answers, after the player has been messaged.
                LOGGER.debug("Emergency teleport {} by player {}", 
                    packet.confirm() ? "confirmed" : "cancelled", 
                    serverPlayer.getName().getString());
            }
        });
    }
    
    /**
     * Handles death location data request from client.
     * Sends back death location information and cooldown status.
     */
    public static void handleDeathLocationRequest(DeathLocationRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                DeathLocationManager deathMgr = DeathLocationManager.get();
                CooldownManager cooldownMgr = CooldownManager.getInstance();
                
                // When there is no death location, the reply still goes out with an empty
                // dimension string, zero coordinates and a zero cooldown.
                boolean hasDeathLocation = deathMgr.hasDeathLocation(serverPlayer.getUUID());
                String dimensionKey = "";
                int x = 0;
                int y = 0;
                int z = 0;
                long remainingCooldownTicks = 0;
                
                // The death-location cooldown uses the reserved key "__death_location__" in the
                // same CooldownManager. It is only read when a location is recorded, and it stays
                // 0 otherwise.
                if (hasDeathLocation) {
                    HomeLocation deathLoc = deathMgr.getDeathLocation(serverPlayer.getUUID());
                    // If the flag is true but the lookup returns null, the empty dimension and
                    // zero coordinates are kept, yet the cooldown is still read and sent.
                    if (deathLoc != null) {
                        dimensionKey = deathLoc.levelKey().identifier().toString();
                        x = deathLoc.blockPos().getX();
                        y = deathLoc.blockPos().getY();
                        z = deathLoc.blockPos().getZ();
                    }
                    
                    // Get cooldown status for teleporting to death location
                    remainingCooldownTicks = cooldownMgr.getRemainingTicks(serverPlayer.getUUID(), "__death_location__");
                }
                
                // Send response packet back to client
                DeathLocationResponsePacket response = new DeathLocationResponsePacket(
                    hasDeathLocation, dimensionKey, x, y, z, remainingCooldownTicks
                );
                // The reply goes to ClientPacketHandler.handleDeathLocationResponse, which passes
                // every field as-is to ClientHomeDataManager.setDeathLocationData.
                context.reply(response);
                
                LOGGER.debug("Sent death location data to player {} (hasLocation: {}, cooldown: {} ticks)",
                    serverPlayer.getName().getString(), hasDeathLocation, remainingCooldownTicks);
            }
        });
    }
}
