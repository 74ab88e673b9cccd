package com.ixvivex.simplygohome.data;

/**
 * Data class for tracking home cooldowns based on player online time
 * Only accumulates time when the player is online
 */
public class HomeCooldownData {
    private long totalOnlineTime; // Total online time in ticks
    private long cooldownDuration; // Total cooldown duration in ticks
    private long lastUpdateTick; // Last time this cooldown was updated

    public HomeCooldownData(long cooldownDuration) {
        this.totalOnlineTime = 0;
        this.cooldownDuration = cooldownDuration;
        this.lastUpdateTick = 0;
    }

    /**
     * A duration of 0 makes isComplete true right away.
     */
    public HomeCooldownData() {
        this(0);
    }

    /**
     * Add online time (in ticks)
     * @param deltaTicks Ticks to add
     */
    public void addOnlineTime(long deltaTicks) {
        this.totalOnlineTime += deltaTicks;
    }

    /**
     * Check if cooldown is complete
     * @return true if online time >= cooldown duration
     */
    public boolean isComplete() {
        return totalOnlineTime >= cooldownDuration;
    }

    /**
     * Get remaining cooldown time in ticks
     * @return Remaining ticks, or 0 if cooldown is complete
     */
    public long getRemainingTicks() {
        if (isComplete()) {
            return 0;
        }
        // For example, 600 duration minus 450 online gives 150 ticks.
        return cooldownDuration - totalOnlineTime;
    }

    /**
     * Reduce cooldown by specific amount (accelerate)
     * @param reductionTicks Amount to reduce in ticks
     */
    public void reduceBy(long reductionTicks) {
        // This path caps progress at the duration; addOnlineTime has no cap. A negative amount
        // lowers progress.
        totalOnlineTime += reductionTicks;
        if (totalOnlineTime > cooldownDuration) {
            totalOnlineTime = cooldownDuration;
        }
    }

    // Getters and setters
    public long getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public long getCooldownDuration() {
        return cooldownDuration;
    }

    public void setCooldownDuration(long cooldownDuration) {
        this.cooldownDuration = cooldownDuration;
    }

    public long getLastUpdateTick() {
        return lastUpdateTick;
    }

    public void setLastUpdateTick(long lastUpdateTick) {
        this.lastUpdateTick = lastUpdateTick;
    }
}
