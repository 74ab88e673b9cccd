package com.ixvivex.simplygohome.data;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Plain data holder for a home location.
 * <p>
 * When {@link #createdAtEpochMs} is zero, the creation timestamp has not been
 * initialized and no creation cooldown will be applied.
 */
public class HomeLocation {
    /**
     * The dimension is kept as an identifier string and turned back into a key by levelKey.
     */
    private String dimension;
    private int x;
    private int y;
    private int z;
    private float yaw;
    private float pitch;
    private long createdAtEpochMs; // When this home was created (epoch millis)

    public HomeLocation() {
        // Constructor for deserialization
    }

    public HomeLocation(ResourceKey<Level> levelKey, BlockPos pos, float yaw, float pitch) {
        this.dimension = levelKey.identifier().toString();
        this.x = pos.getX();
        this.y = pos.getY();
        this.z = pos.getZ();
        this.yaw = yaw;
        this.pitch = pitch;
        // New homes are stamped at once; homes built by the no-arg constructor keep 0 until set.
        this.createdAtEpochMs = System.currentTimeMillis();
    }

    public ResourceKey<Level> levelKey() {
        Identifier rl = Identifier.parse(dimension);
        return ResourceKey.create(Registries.DIMENSION, rl);
    }

    public BlockPos blockPos() {
        return new BlockPos(x, y, z);
    }

    // Accessors
    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }
    
    public long getCreatedAtEpochMs() {
        return createdAtEpochMs;
    }
    
    public void setCreatedAtEpochMs(long createdAtEpochMs) {
        this.createdAtEpochMs = createdAtEpochMs;
    }

    /**
     * Mark (or initialize) the creation timestamp to the current system time
     * in epoch milliseconds. This triggers the creation cooldown logic.
     */
    public void stampCreatedNow() {
        this.createdAtEpochMs = System.currentTimeMillis();
    }
    
    /**
     * Calculate remaining creation cooldown in milliseconds.
     *
     * @param cooldownSeconds Configured creation cooldown in seconds
     * @return Remaining milliseconds until the home may be used, or 0 if not applicable
     */
    public long getCreationRemainingMs(int cooldownSeconds) {
        // Both a non-positive cooldown and an unset (zero) timestamp disable the creation lock.
        if (cooldownSeconds <= 0 || createdAtEpochMs <= 0) {
            return 0L;
        }
        // The long literal widens before multiplying, so large second counts do not overflow int.
        // For example, 300 s unlocks 300000 ms after creation.
        long unlockAt = createdAtEpochMs + (cooldownSeconds * 1000L);
        // This returns 0 once past unlock. If the system clock moves back, the result can exceed
        // the configured cooldown.
        return Math.max(0L, unlockAt - System.currentTimeMillis());
    }

    /**
     * @param cooldownSeconds Configured creation cooldown in seconds
     * @return true if creation cooldown is active
     */
    public boolean isCreationLocked(int cooldownSeconds) {
        return getCreationRemainingMs(cooldownSeconds) > 0L;
    }
    
    /**
     * Convenience helper returning remaining creation cooldown in ticks (20 TPS).
     *
     * @param cooldownSeconds Configured creation cooldown in seconds
     * @return Remaining ticks until unlock, or 0 if unlocked
     */
    public long getCreationRemainingTicks(int cooldownSeconds) {
        long remainingMs = getCreationRemainingMs(cooldownSeconds);
        if (remainingMs <= 0) {
            return 0L;
        }
        // 1 tick = 50ms (20 TPS), round up to avoid displaying 0s while still locked
        return (remainingMs + 49L) / 50L;
    }
}
