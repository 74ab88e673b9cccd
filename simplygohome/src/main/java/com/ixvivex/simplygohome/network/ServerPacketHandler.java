/*
 * Handles client requests on the server: each public method takes a decoded packet and the sending
 * player, reads state from singleton managers, and replies with chat messages or response packets
 * sent through FabricNetwork. Teleport requests pass through a chain of checks: home exists, level
 * loaded, creation lock, dimension rules. After that, a normal request checks the cooldown and
 * runs a delayed teleport, while an emergency request goes to the emergency handler. Emergency
 * teleports take two round trips: a request that may produce a confirmation prompt, then a confirm
 * or cancel response that the same handler resolves for that player.
 */
package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.acceleration.AccelerationManager;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.DeathLocationManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.data.HomeStorage;
import com.ixvivex.simplygohome.emergency.EmergencyTeleportHandler;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;
import com.ixvivex.simplygohome.util.DimensionRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side packet handling logic.
 */
public final class ServerPacketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerPacketHandler.class);

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private ServerPacketHandler() {}

    /**
     * Sends all homes and cooldown status to the requesting player.
     */
    public static void handleHomeListRequest(HomeListRequestPacket packet, ServerPlayer player) {
        HomeStorage storage = HomeStorage.getInstance();
        Map<String, HomeLocation> homes = storage.getHomes(player.getUUID());

        List<HomeListResponsePacket.HomeData> homeDataList = new ArrayList<>();
        CooldownManager cooldownMgr = CooldownManager.getInstance();
        int creationCooldownSeconds = Config.homeCreationCooldownSeconds.get();

        // The list sent to the client follows the iteration order of the map returned by storage.
        for (Map.Entry<String, HomeLocation> entry : homes.entrySet()) {
            String name = entry.getKey();
            HomeLocation loc = entry.getValue();
            // Each entry packs the name, the dimension id as a string, the block coordinates, the
            // remaining per-home cooldown in ticks, and the ticks left on the creation lock.
            homeDataList.add(new HomeListResponsePacket.HomeData(
                    name,
                    loc.levelKey().identifier().toString(),
                    loc.blockPos().getX(),
                    loc.blockPos().getY(),
                    loc.blockPos().getZ(),
                    cooldownMgr.getRemainingTicks(player.getUUID(), name),
                    loc.getCreationRemainingTicks(creationCooldownSeconds)
            ));
        }

        // Three packets go out in sequence: the home list, the player-teleport cooldown and the
        // current settings, so one request refreshes all of the client's cached state.
        FabricNetwork.sendToPlayer(player, new HomeListResponsePacket(homeDataList));

        // Also send player teleport cooldown
        long playerTeleportRemaining = cooldownMgr.getRemainingTicks(player.getUUID(), "_player_teleport_");
        FabricNetwork.sendToPlayer(player, new PlayerTeleportCooldownPacket(playerTeleportRemaining));

        // Also send server-side mod settings
        FabricNetwork.sendToPlayer(player, ModSettingsSyncPacket.fromConfig());

        LOGGER.debug("Sent home list to player {} ({} homes)", player.getName().getString(), homeDataList.size());
    }

    /**
     * Sends this player's current player-to-player teleport cooldown.
     */
    public static void handlePlayerTeleportCooldownRequest(PlayerTeleportCooldownRequestPacket packet, ServerPlayer player) {
        // Replies with only the cooldown, without the home list or settings that
        // handleHomeListRequest also sends.
        long remaining = CooldownManager.getInstance().getRemainingTicks(player.getUUID(), "_player_teleport_");
        FabricNetwork.sendToPlayer(player, new PlayerTeleportCooldownPacket(remaining));
    }

    /**
     * Validates the requested home and dispatches by teleport type.
     */
    public static void handleTeleportRequest(TeleportRequestPacket packet, ServerPlayer player) {
        String homeName = packet.homeName();
        HomeStorage storage = HomeStorage.getInstance();
        HomeLocation location = storage.getHome(player.getUUID(), homeName);

        // A missing home ends the request with a chat error, and no packet is sent back.
        if (location == null) {
            player.sendSystemMessage(Component.literal("§cHome '" + homeName + "' not found!"));
            return;
        }

        MinecraftServer server = player.level().getServer();
        ServerLevel targetLevel = server.getLevel(location.levelKey());
        // getLevel returns null when the stored dimension key matches no level on this server, so
        // the teleport is refused rather than attempted.
        if (targetLevel == null) {
            player.sendSystemMessage(Component.literal("§cInvalid dimension!"));
            return;
        }

        // Handle based on teleport type
        if (packet.teleportType() == TeleportRequestPacket.TeleportType.NORMAL) {
            // Any type other than these two enum values would fall through without a reply.
            handleNormalTeleport(player, homeName, location, targetLevel);
        } else if (packet.teleportType() == TeleportRequestPacket.TeleportType.EMERGENCY) {
            handleEmergencyTeleport(player, homeName, location, targetLevel);
        }
    }

    /**
     * Handles normal teleport to home.
     */
    private static void handleNormalTeleport(ServerPlayer player, String homeName, HomeLocation location,
                                            ServerLevel targetLevel) {
        int creationSeconds = Config.homeCreationCooldownSeconds.get();
        // The creation lock is checked before dimension rules and cooldown, so a freshly created
        // home always reports this message first.
        if (location.isCreationLocked(creationSeconds)) {
            long remainingCreation = location.getCreationRemainingTicks(creationSeconds);
            player.sendSystemMessage(Component.literal(
                "§cThis home was just created. Wait " + CooldownManager.getInstance().formatTime(remainingCreation)
                + " before teleporting."));
            return;
        }

        if (!DimensionRules.canTeleportToHomeFrom(player.level(), location)) {
        // If the target is in the End and End homes are disabled, the End-specific message is
        // chosen; every other refusal gets the cross-dimension message.
        String msg = DimensionRules.isTheEnd(location) && !Config.allowTeleportToHomesInEnd.get()
            ? DimensionRules.endHomeBlockedMessage()
            : DimensionRules.crossDimensionBlockedMessage();
            player.sendSystemMessage(Component.literal("§c" + msg));
            return;
        }

        CooldownManager cooldownMgr = CooldownManager.getInstance();
        // Cooldown is checked before the delay starts, so a player on cooldown never enters the
        // delay.
        if (cooldownMgr.isOnCooldown(player.getUUID(), homeName)) {
            player.sendSystemMessage(Component.literal(
                    "§cCooldown remaining: " + cooldownMgr.formatTime(cooldownMgr.getRemainingTicks(player.getUUID(), homeName))));
            return;
        }

        // The callback captures the level and location resolved now, so the teleport uses the home
        // as it was when requested.
        TeleportDelayManager.getInstance().startTeleport(player, homeName, () -> {
            // Adding 0.5 to X and Z puts the player at the centre of the block, for example block
            // 10 gives 10.5, while Y stays at the block's base; the empty set means no coordinate
            // is relative.
            player.teleportTo(
                    targetLevel,
                    location.blockPos().getX() + 0.5,
                    location.blockPos().getY(),
                    location.blockPos().getZ() + 0.5,
                    Collections.emptySet(),
                    location.yaw(),
                    location.pitch(),
                    false
            );
            // The cooldown starts only inside the callback, so it applies only when the delayed
            // teleport actually runs.
            cooldownMgr.startCooldown(player.getUUID(), homeName);
            player.sendSystemMessage(Component.literal("§aTeleported to home '" + homeName + "'."));
        });
    }

    /**
     * Handles emergency teleport to home.
     */
    private static void handleEmergencyTeleport(ServerPlayer player, String homeName, HomeLocation location,
                                               ServerLevel targetLevel) {
        // Unlike normal teleports, the feature toggle is checked first, before the creation lock
        // and dimension rules.
        if (!Config.enableEmergency.get()) {
            player.sendSystemMessage(Component.literal("§cEmergency teleport is disabled by the server."));
            return;
        }

        int creationSeconds = Config.homeCreationCooldownSeconds.get();
        if (location.isCreationLocked(creationSeconds)) {
            long remainingCreation = location.getCreationRemainingTicks(creationSeconds);
            player.sendSystemMessage(Component.literal(
                "§cThis home was just created. Wait " + CooldownManager.getInstance().formatTime(remainingCreation)
                + " before teleporting."));
            return;
        }

        if (!DimensionRules.canTeleportToHomeFrom(player.level(), location)) {
            String msg = DimensionRules.isTheEnd(location) && !Config.allowTeleportToHomesInEnd.get()
                    ? DimensionRules.endHomeBlockedMessage()
                    : DimensionRules.crossDimensionBlockedMessage();
            player.sendSystemMessage(Component.literal("§c" + msg));
            return;
        }

        // Any exception from the emergency handler is logged and replaced by a generic chat error,
        // so the player always gets a reply.
        try {
            // Request the emergency teleport from the EmergencyTeleportHandler
            EmergencyTeleportHandler.EmergencyResult result = EmergencyTeleportHandler.getInstance()
                    .requestEmergency(player, homeName, location, targetLevel);

            // There are three outcomes: a confirmation prompt (GUI packet or chat text), a failure
            // message, or success, for which nothing more is sent from here.
            if (result.needsConfirmation()) {
                // Ask for confirmation via GUI or chat
                if (result.shouldOpenGui()) {
                    // Open the confirmation GUI
                    FabricNetwork.sendToPlayer(player, new EmergencyTeleportConfirmPacket(
                            result.getHomeName(),
                            result.getItemName(),
                            result.getItemCount(),
                            result.getRemainingTicks(),
                            result.getDebuffDurationMinutes(),
                            result.getWeaknessAmplifier(),
                            result.getSlownessAmplifier()
                    ));
                } else {
                    // Send chat message with command
                    sendEmergencyTeleportChatConfirmation(player, homeName, result);
                }
            } else if (!result.isSuccess()) {
                player.sendSystemMessage(Component.literal("§c" + result.getMessage()));
            }
        } catch (Exception e) {
            LOGGER.error("Error during emergency teleport", e);
            player.sendSystemMessage(Component.literal("§cEmergency teleport failed!"));
        }
    }

    /**
     * Accelerates cooldown for the requested home.
     */
    public static void handleAccelerateRequest(AccelerateRequestPacket packet, ServerPlayer player) {
        AccelerationManager.AccelerationResult result = AccelerationManager.getInstance()
                .accelerate(player, packet.homeName(), packet.recipeId());
        // The message colour follows the result: green for success, red for failure.
        player.sendSystemMessage(Component.literal((result.isSuccess() ? "§a" : "§c") + result.getMessage()));

        if (result.isSuccess()) {
            // On success the full home list is re-sent, which also re-sends the player-teleport
            // cooldown and settings packets, so the client shows the reduced cooldown.
            handleHomeListRequest(new HomeListRequestPacket(), player);
        }
    }

    /**
     * Sends a chat-based emergency teleport confirmation.
     */
    private static void sendEmergencyTeleportChatConfirmation(ServerPlayer player, String homeName,
                                                              EmergencyTeleportHandler.EmergencyResult result) {
        // Converts ticks to minutes at 20 ticks per second with integer division, so 2400 ticks
        // gives 2 and anything under 1200 gives 0.
        long remainingMinutes = result.getRemainingTicks() / 20 / 60;
        
        player.sendSystemMessage(Component.literal("§c⚠ EMERGENCY TELEPORT WARNING ⚠"));
        player.sendSystemMessage(Component.literal("§eTarget: §f" + homeName));
        player.sendSystemMessage(Component.literal("§eRequired: §f" + result.getItemCount() + " x " + result.getItemName()));
        
        if (remainingMinutes > 0) {
            // Weakness lasts the full remaining minutes and Slowness half of it, rounded down, so
            // 5 minutes shows 5m and 2m.
            player.sendSystemMessage(Component.literal("§eDebuffs: §cWeakness II for " + remainingMinutes + "m, Slowness I for " + (remainingMinutes / 2) + "m"));
        } else {
            player.sendSystemMessage(Component.literal("§eDebuffs: §aNone (no cooldown)"));
        }
        
        // Chat confirmation relies on the player typing this command instead of answering through
        // the GUI packet.
        player.sendSystemMessage(Component.literal("§aType /confirmemergency to proceed"));
    }

    /**
     * Handles the player's confirmation or cancellation of an emergency teleport.
     */
    public static void handleEmergencyTeleportConfirmResponse(EmergencyTeleportConfirmResponsePacket packet, ServerPlayer player) {
        EmergencyTeleportHandler handler = EmergencyTeleportHandler.getInstance();
        
        // The handler keeps the pending emergency per player, so confirm and cancel act on
        // whatever this player requested last.
        if (packet.confirm()) {
            // Confirmed: Proceed with emergency teleport
            EmergencyTeleportHandler.EmergencyResult result = handler.confirmEmergency(player);
            player.sendSystemMessage(Component.literal(
                    result.isSuccess() ? "§aEmergency teleport completed!"
                            : ("§c" + result.getMessage())));
            
            if (result.isSuccess()) {
                // The player's open container is closed only on success; on failure it stays open
                // alongside the error message.
                player.closeContainer();
            }
        } else {
            // Cancelled: Clear pending emergency
            handler.cancelEmergency(player.getUUID());
            // The pending emergency for this player was cleared on the line above, so a later
            // confirm would find nothing to complete.
            player.sendSystemMessage(Component.literal("§7Emergency teleport cancelled."));
        }
    }

    /**
     * Handles death location request - sends current death location and cooldown status.
     */
    public static void handleDeathLocationRequest(DeathLocationRequestPacket packet, ServerPlayer player) {
        DeathLocationManager deathMgr = DeathLocationManager.get();
        CooldownManager cooldownMgr = CooldownManager.getInstance();
        
        boolean hasDeathLocation = deathMgr.hasDeathLocation(player.getUUID());
        // These defaults are what the client receives when no death location exists: an empty
        // dimension, zero coordinates and zero cooldown.
        String dimensionKey = "";
        int x = 0;
        int y = 0;
        int z = 0;
        long remainingCooldownTicks = 0;
        
        if (hasDeathLocation) {
            HomeLocation deathLoc = deathMgr.getDeathLocation(player.getUUID());
            // If the flag is true but the lookup returns null, the response still says a location
            // exists, with an empty dimension and zero coordinates.
            if (deathLoc != null) {
                dimensionKey = deathLoc.levelKey().identifier().toString();
                x = deathLoc.blockPos().getX();
                y = deathLoc.blockPos().getY();
                z = deathLoc.blockPos().getZ();
            }
            // Cooldown is looked up only when a death location is reported, using its own key
            // separate from homes and player teleports.
            remainingCooldownTicks = cooldownMgr.getRemainingTicks(player.getUUID(), "__death_location__");
        }
        
        FabricNetwork.sendToPlayer(player, new DeathLocationResponsePacket(
                hasDeathLocation, dimensionKey, x, y, z, remainingCooldownTicks
        ));
    }
}
