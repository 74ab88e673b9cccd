package com.ixvivex.simplygohome.teleport;

import com.ixvivex.simplygohome.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages teleport delay timers.
 * Tracks player movement and spawns particles during countdown
 */
public class TeleportDelayManager {

    /**
     * Countdowns live only in this in-memory map, so they do not survive a server restart.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TeleportDelayManager.class);

    private static TeleportDelayManager instance;

    private final Map<UUID, PendingTeleport> pendingTeleports;

    private TeleportDelayManager() {
        this.pendingTeleports = new HashMap<>();
    }

    /**
     * Created lazily on first call; every caller shares one map of pending teleports.
     */
    public static TeleportDelayManager getInstance() {
        if (instance == null) {
            instance = new TeleportDelayManager();
        }
        return instance;
    }

    /**
     * Start a teleport with delay
     *
     * @param player Player teleporting
     * @param homeName Name of the home (for display)
     * @param onSuccess Runnable to execute on successful teleport
     * @return true if teleport started successfully
     */
    public boolean startTeleport(ServerPlayer player, String homeName, Runnable onSuccess) {
        UUID playerUUID = player.getUUID();
        int delaySeconds = Config.teleportDelaySeconds.get();

        // If delay is 0, teleport immediately
        if (delaySeconds == 0) {
            // A zero delay runs the callback at once and never registers an entry, so the
            // duplicate check below is skipped.
            onSuccess.run();
            return true;
        }

        // Check if already has pending teleport
        if (hasPendingTeleport(playerUUID)) {
            // The existing countdown is kept and the new callback is dropped.
            player.sendSystemMessage(Component.literal("§cYou already have a teleport in progress! Please wait or cancel the current one."));
            return false;
        }

        // Start new pending teleport
        // Convert seconds to ticks (20 ticks = 1 second)
        PendingTeleport pending = new PendingTeleport(
                player.blockPosition(),
                delaySeconds * 20,
                homeName,
                onSuccess
        );
        // Keyed by UUID, so a player can hold at most one countdown.
        pendingTeleports.put(playerUUID, pending);

        player.sendSystemMessage(Component.literal(
                "§aTeleporting to '" + homeName + "' in " + delaySeconds + " seconds... §eDon't move!"
        ));

        LOGGER.debug("Started teleport delay for player {} to home {}", playerUUID, homeName);
        return true;
    }

    /**
     * Called every tick to update pending teleports
     */
    public void tick(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        PendingTeleport pending = pendingTeleports.get(playerUUID);

        if (pending == null) {
            return;
        }

        // Check if player moved
        BlockPos currentPos = player.blockPosition();
        // Compares whole block positions, so moving within the same block keeps the countdown. Any
        // change of block cancels it, whatever the cause.
        if (!currentPos.equals(pending.startPosition)) {
            // Player moved - cancel teleport
            cancelTeleport(playerUUID);
            player.sendSystemMessage(Component.literal("§cTeleport cancelled! You moved."));
            LOGGER.debug("Teleport cancelled for player {} - movement detected", playerUUID);
            return;
        }

        // Decrement remaining time
        pending.remainingTicks--;

        // Calculate progress (0.0 to 1.0)
        int totalTicks = Config.teleportDelaySeconds.get() * 20;
        // The total is re-read from config every tick, so progress matches the starting delay only
        // while the setting is unchanged.
        double progress = 1.0 - ((double)pending.remainingTicks / totalTicks);

        // Spawn particles periodically (every 2 ticks)
        if (pending.remainingTicks % 2 == 0) {
            spawnTeleportParticles(player, progress);
        }

        // Display countdown every second (20 ticks)
        int remainingSeconds = pending.remainingTicks / 20;
        // The decrement runs first, so the starting value is never tested. With a 5 s delay, ticks
        // start at 100 and only "3..." (60) and "1..." (20) are shown.
        if (pending.remainingTicks % 20 == 0 && (remainingSeconds == 5 || remainingSeconds == 3 || remainingSeconds == 1)) {
            player.sendSystemMessage(Component.literal("§e" + remainingSeconds + "..."));
        }

        // Check if timer expired
        if (pending.remainingTicks <= 0) {
            // Execute teleport
            pending.onSuccess.run();
            // The callback runs before the entry is removed.
            pendingTeleports.remove(playerUUID);
            LOGGER.debug("Teleport delay completed for player {} to home {}", playerUUID, pending.homeName);
        }
    }

    /**
     * Spawn particle effects around player during teleport delay
     */
    private void spawnTeleportParticles(ServerPlayer player, double progress) {
        ServerLevel level = player.level();
        double x = player.getX();
        double y = player.getY() + 0.5;
        double z = player.getZ();

        // Spawn more particles as we get closer to teleporting
        int particleCount = (int)(5 + progress * 25);

        // Spawn happy villager particles in a circle around player
        for (int i = 0; i < particleCount; i++) {
            // Angles are evenly spaced. The radius (0.8–1.2) and height (±1 block) are jittered
            // per particle.
            double angle = 2 * Math.PI * i / particleCount;
            double radius = 0.8 + Math.random() * 0.4;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = (Math.random() - 0.5) * 2.0;

            level.sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    x + offsetX,
                    y + offsetY,
                    z + offsetZ,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
            );
        }
    }

    /**
     * Cancel pending teleport
     */
    public void cancelTeleport(UUID playerUUID) {
        pendingTeleports.remove(playerUUID);
    }

    /**
     * Check if player has pending teleport
     */
    public boolean hasPendingTeleport(UUID playerUUID) {
        return pendingTeleports.containsKey(playerUUID);
    }

    /**
     * Data class for pending teleport
     */
    private static class PendingTeleport {
        final BlockPos startPosition;
        int remainingTicks;
        final String homeName;
        final Runnable onSuccess;

        PendingTeleport(BlockPos startPosition, int remainingTicks, String homeName, Runnable onSuccess) {
            this.startPosition = startPosition;
            this.remainingTicks = remainingTicks;
            this.homeName = homeName;
            this.onSuccess = onSuccess;
        }
    }
}
