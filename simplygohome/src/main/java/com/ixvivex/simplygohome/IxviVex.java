/*
 * Fabric entry point that wires the mod into the server: it loads the settings, registers network
 * payloads, receivers and commands, and hooks server lifecycle, tick, connection and death events.
 * Home and death data are loaded when the server starts, and saved when it stops and whenever a
 * player disconnects. The running server is kept in a static field between the start and stop
 * events, so the static sync helpers can reach every online player. On join each player receives
 * the current settings and cooldown state before the optional welcome text.
 */
package com.ixvivex.simplygohome;

import com.mojang.logging.LogUtils;
import com.ixvivex.simplygohome.command.AdminCommands;
import com.ixvivex.simplygohome.command.DeathCommands;
import com.ixvivex.simplygohome.command.HomeCommands;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.DeathLocationManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.data.HomeStorage;
import com.ixvivex.simplygohome.network.FabricNetwork;
import com.ixvivex.simplygohome.network.ModSettingsSyncPacket;
import com.ixvivex.simplygohome.playerteleport.PlayerTeleportManager;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;

public class IxviVex implements ModInitializer {
    public static final String MODID = "ixvivex";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Non-null only between SERVER_STARTING and SERVER_STOPPING, so getCurrentServer() returns
     * null outside that window.
     */
    private static MinecraftServer currentServer;

    @Override
    public void onInitialize() {
        // Loaded before anything else is registered, so every handler below reads values resolved
        // from the file.
        Config.load();
        FabricNetwork.registerPayloads();
        FabricNetwork.registerServerReceivers();

        // The callback runs whenever the command dispatcher is built, so the commands are
        // registered there rather than directly here.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            HomeCommands.register(dispatcher);
            DeathCommands.register(dispatcher);
            AdminCommands.register(dispatcher);
            LOGGER.info("TP Home: Registered commands");
        });

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Set first, so getCurrentServer() returns this server from here until SERVER_STOPPING
            // clears it.
            currentServer = server;
            HomeStorage.get().load(server);
            DeathLocationManager.get().load(server);
            LOGGER.info("TP Home: Server starting - loaded home data and death locations");
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Both stores are saved before the server reference is cleared.
            HomeStorage.get().save();
            DeathLocationManager.get().save();
            currentServer = null;
            LOGGER.info("TP Home: Server stopping - saved home data and death locations");
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Cooldown updates and request expiry run only on ticks where this player's own
                // tick count is a multiple of 20, about once a second per player. The expiry check
                // covers the whole server, so with several players it can run more than once in a
                // single server tick.
                if (player.tickCount % 20 == 0) {
                    CooldownManager.getInstance().updatePlayerCooldowns(player);
                    PlayerTeleportManager.getInstance().checkExpiredRequests(server);
                }
                // The delayed-teleport countdown advances on every tick for every player.
                TeleportDelayManager.getInstance().tick(player);
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.player;
            // Drops any pending delayed teleport for the leaving player, then saves both stores so
            // their data is written without waiting for the server to stop.
            TeleportDelayManager.getInstance().cancelTeleport(player.getUUID());
            HomeStorage.get().save();
            DeathLocationManager.get().save();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Order: settings first, then cooldown state, then the welcome text.
            syncSettingsToPlayer(handler.player);
            PlayerTeleportManager.getInstance().syncCooldownToPlayer(handler.player);
            sendWelcome(handler.player);
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Other entities that die also fire this event, and they are ignored, so only players
            // get a recorded location.
            if (entity instanceof ServerPlayer player) {
                // Captures the dimension, block position, head yaw and pitch at the moment of
                // death, stored under the player's UUID.
                HomeLocation deathLoc = new HomeLocation(player.level().dimension(), player.blockPosition(),
                        player.getYHeadRot(), player.getXRot());
                DeathLocationManager.get().recordDeathLocation(player.getUUID(), deathLoc);
                player.sendSystemMessage(Component.literal("§7Your death location has been recorded. Use §6/godeath§7 to return.")
                        .withStyle(ChatFormatting.GRAY));
                LOGGER.info("Recorded death location for player: {}", player.getName().getString());
            }
        });

        LOGGER.info("TP Home Fabric initialized");
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void saveConfig() {
        Config.save();
    }

    public static void syncSettingsToAllPlayers() {
        // Before the server starts or after it stops there is no player list, so this does
        // nothing.
        if (currentServer == null) {
            return;
        }
        // One packet is built from the current settings and sent to each online player.
        ModSettingsSyncPacket packet = ModSettingsSyncPacket.fromConfig();
        for (ServerPlayer player : currentServer.getPlayerList().getPlayers()) {
            FabricNetwork.sendToPlayer(player, packet);
        }
    }

    public static void syncSettingsToPlayer(ServerPlayer player) {
        if (player != null) {
            FabricNetwork.sendToPlayer(player, ModSettingsSyncPacket.fromConfig());
        }
    }

    private static void sendWelcome(ServerPlayer player) {
        // Players who opted out get no welcome at all, and that includes the admin section.
        if (!HomeStorage.get().isShowJoinMessages(player.getUUID())) {
            return;
        }
        player.sendSystemMessage(Component.literal("§a=== TP Home Mod ==="));
        player.sendSystemMessage(Component.literal("§eUse commands: §6/sethome§e, §6/gohome§e, §6/deletehome§e, §6/homelist"));
        player.sendSystemMessage(Component.literal("§eType §6/tpa <player>§e to teleport to other players"));
        player.sendSystemMessage(Component.literal("§eType §6/godeath§e to return to your last death location"));
        player.sendSystemMessage(Component.literal("§7Visit homes to start your cooldown, accelerate with items, or use emergency teleport!"));
        player.sendSystemMessage(Component.literal("§7Disable these tips anytime with §6/tphomemsg off"));
        // The admin block appears only for players with gamemaster command permission, and the
        // cooldown figures it shows are read from the settings at join time.
        if (player.createCommandSourceStack().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§6=== Admin Commands ==="));
            player.sendSystemMessage(Component.literal("§e• §6/setcooldown home|player|death|delay|creation <seconds>"));
            player.sendSystemMessage(Component.literal("§e  Creation: §f" + Config.homeCreationCooldownSeconds.get() + "s | Delay: §f" + Config.teleportDelaySeconds.get() + "s"));
            player.sendSystemMessage(Component.literal("§e• §6/setfeature acceleration|emergency|death <true|false>"));
            player.sendSystemMessage(Component.literal("§e• §6/setendrule tpa|sethome|death|crossdim|ixvivex <true|false>"));
            player.sendSystemMessage(Component.literal("§e• §6/setemergency baseitems|rate ..."));
            player.sendSystemMessage(Component.literal("§e• §6/resetallconfigs §7- Reset all configurations to defaults"));
        }
    }
}
