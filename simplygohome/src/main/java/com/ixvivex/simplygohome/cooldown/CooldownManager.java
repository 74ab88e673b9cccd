package com.ixvivex.simplygohome.cooldown;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.data.HomeCooldownData;
import com.ixvivex.simplygohome.data.HomeStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages all cooldown-related operations for the home system
 */
public class CooldownManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(CooldownManager.class);
    private static CooldownManager instance;

    /**
     * This is used as a set; only true is ever stored. The cooldown data itself lives in
     * HomeStorage.
     */
    private final Map<UUID, Boolean> playersWithCooldowns = new HashMap<>();
    private int ticksSinceLastSave = 0;
    private static final int SAVE_INTERVAL = 1200; // 60 seconds

    private CooldownManager() {}

    public static CooldownManager getInstance() {
        if (instance == null) {
            instance = new CooldownManager();
        }
        return instance;
    }

    /**
     * Start a cooldown for a player's home
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     */
    public void startCooldown(UUID playerUUID, String homeName) {
        if (!Config.enableCooldownSystem.get()) {
            return;
        }

        long cooldownDuration;
        
        // 检查是否是死亡位置传送
        if (homeName.equals("__death_location__")) {
            // The death-location key gets its own duration. Seconds become ticks at 20 per second,
            // e.g. 30 s gives 600 ticks. The long factor keeps the product in long arithmetic.
            cooldownDuration = Config.deathTeleportCooldownSeconds.get() * 20L;
        } else {
            cooldownDuration = Config.defaultCooldownSeconds.get() * 20L;
        }

        // A fresh data object replaces any earlier cooldown for this home, so progress restarts
        // from zero.
        HomeCooldownData cooldownData = new HomeCooldownData(cooldownDuration);
        HomeStorage.getInstance().setCooldown(playerUUID, homeName, cooldownData);
        playersWithCooldowns.put(playerUUID, true);

        LOGGER.debug("Started cooldown for player {} home {} with duration {} ticks",
                    playerUUID, homeName, cooldownDuration);
    }

    /**
     * Start a cooldown for a player's home with custom duration
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     * @param cooldownSeconds The cooldown duration in seconds
     */
    public void startCooldown(UUID playerUUID, String homeName, int cooldownSeconds) {
        if (!Config.enableCooldownSystem.get()) {
            return;
        }

        long cooldownDuration = cooldownSeconds * 20L;
        HomeCooldownData cooldownData = new HomeCooldownData(cooldownDuration);
        HomeStorage.getInstance().setCooldown(playerUUID, homeName, cooldownData);
        playersWithCooldowns.put(playerUUID, true);

        LOGGER.debug("Started cooldown for player {} home {} with duration {} ticks",
                    playerUUID, homeName, cooldownDuration);
    }

    /**
     * Check if a home is on cooldown
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     * @return true if the home is on cooldown
     */
    public boolean isOnCooldown(UUID playerUUID, String homeName) {
        if (!Config.enableCooldownSystem.get()) {
            return false;
        }

        HomeCooldownData cooldown = HomeStorage.getInstance().getCooldown(playerUUID, homeName);
        return cooldown != null && !cooldown.isComplete();
    }

    /**
     * Get the remaining cooldown time in ticks
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     * @return Remaining cooldown time in ticks, or 0 if not on cooldown
     */
    public long getRemainingTicks(UUID playerUUID, String homeName) {
        // Unlike isOnCooldown, this ignores the enable flag. It can return a non-zero value while
        // isOnCooldown reports false.
        HomeCooldownData cooldown = HomeStorage.getInstance().getCooldown(playerUUID, homeName);
        if (cooldown == null) {
            return 0L;
        }
        return cooldown.getRemainingTicks();
    }

    /**
     * Format remaining time in a human-readable format
     * @param ticks Time in ticks
     * @return Formatted time string
     */
    public String formatTime(long ticks) {
        // Integer division drops partial units. 1250 ticks gives 62 s, shown as "1m 2s". Anything
        // under 20 ticks shows "0s".
        long seconds = ticks / 20L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;

        if (hours > 0) {
            minutes = minutes % 60L;
            seconds = seconds % 60L;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            seconds = seconds % 60L;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Update cooldowns for a player, adding 20 ticks of online time per call
     * Only accumulates time when player is online
     */
    public void updatePlayerCooldowns(ServerPlayer player) {
        // Each call is counted as one second of online time, so it must run once per 20 ticks per
        // online player. Calling it more often makes cooldowns finish sooner.
        if (!Config.enableCooldownSystem.get()) {
            return;
        }

        UUID playerUUID = player.getUUID();
        Map<String, HomeCooldownData> cooldowns = HomeStorage.getInstance().getAllCooldowns(playerUUID);

        // A null or empty map both drop the player from tracking.
        if (cooldowns == null || cooldowns.isEmpty()) {
            playersWithCooldowns.remove(playerUUID);
            return;
        }

        boolean hasActiveCooldowns = false;
        boolean dataChanged = false;

        for (Map.Entry<String, HomeCooldownData> entry : cooldowns.entrySet()) {
            HomeCooldownData cooldown = entry.getValue();
            // Finished entries are skipped but stay in storage.
            if (!cooldown.isComplete()) {
                cooldown.addOnlineTime(20L); // Add 1 second (20 ticks)
                hasActiveCooldowns = true;
                dataChanged = true;
            }
        }

        if (hasActiveCooldowns) {
            playersWithCooldowns.put(playerUUID, true);
        } else {
            playersWithCooldowns.remove(playerUUID);
        }

        // Save every SAVE_INTERVAL ticks if data changed
        if (dataChanged) {
            // This counter is shared by all players, 20 per call that advanced any cooldown, so it
            // fills faster with more players online. With three players updated once a second, the
            // 60 calls reaching 1200 come in 20 seconds.
            ticksSinceLastSave += 20;
            if (ticksSinceLastSave >= SAVE_INTERVAL) {
                HomeStorage.getInstance().save();
                ticksSinceLastSave = 0;
                LOGGER.debug("Saved cooldown progress to disk");
            }
        }
    }

    /**
     * Accelerate cooldown for a player's home
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     * @param reductionTicks Amount of time to reduce in ticks
     * @return true if cooldown was accelerated
     */
    public boolean accelerateCooldown(UUID playerUUID, String homeName, long reductionTicks) {
        HomeCooldownData cooldown = HomeStorage.getInstance().getCooldown(playerUUID, homeName);
        if (cooldown == null) {
            return false; // No cooldown to accelerate
        }

        // reduceBy caps progress at the full duration, so a reduction larger than what remains
        // just completes it. Nothing is saved here.
        cooldown.reduceBy(reductionTicks);
        LOGGER.debug("Accelerated cooldown for player {} home {} by {} ticks",
                    playerUUID, homeName, reductionTicks);
        return true;
    }

    /**
     * Accelerate cooldown for a player's home by percentage
     * @param playerUUID The player's UUID
     * @param homeName The name of the home
     * @param percentage Percentage to reduce (e.g., 0.5 for 50%)
     * @return true if cooldown was accelerated
     */
    public boolean accelerateCooldownByPercentage(UUID playerUUID, String homeName, double percentage) {
        long remainingTicks = getRemainingTicks(playerUUID, homeName);
        if (remainingTicks <= 0) {
            return false;
        }

        // The cast truncates, and the fraction is taken of the remaining time, not the full
        // duration: 0.5 of 45 ticks reduces by 22.
        long reductionTicks = (long) (remainingTicks * percentage);
        return accelerateCooldown(playerUUID, homeName, reductionTicks);
    }

    /**
     * Clear all cooldowns for a player
     * @param playerUUID The player's UUID
     */
    public void clearAllCooldowns(UUID playerUUID) {
        HomeStorage.getInstance().clearAllCooldowns(playerUUID);
        playersWithCooldowns.remove(playerUUID);
        LOGGER.info("Cleared all cooldowns for player {}", playerUUID);
    }

    /**
     * Send a cooldown message to the player
     * @param player The player
     * @param homeName The home name
     * @param remainingTicks Remaining cooldown time
     */
    public void sendCooldownMessage(ServerPlayer player, String homeName, long remainingTicks) {
        if (!Config.showCooldownMessages.get()) {
            return;
        }

        String timeStr = formatTime(remainingTicks);
        // § codes are Minecraft colour codes: §c red, §e yellow.
        player.sendSystemMessage(Component.literal("§cHome '" + homeName + "' is on cooldown. " +
                                               "Remaining time: §e" + timeStr));
    }
}
