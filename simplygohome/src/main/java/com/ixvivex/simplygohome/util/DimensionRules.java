package com.ixvivex.simplygohome.util;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.data.HomeLocation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Centralized dimension restriction logic.
 * Use these helpers to enforce End-dimension and cross-dimension rules consistently.
 */
public final class DimensionRules {

    private DimensionRules() {
        // Utility class
    }

    // ========================================
    // DIMENSION DETECTION
    // ========================================

    /**
     * Check if a dimension key represents The End.
     */
    public static boolean isTheEnd(ResourceKey<Level> levelKey) {
        if (levelKey == null) {
            return false;
        }
        // Check against Level.END constant
        if (Level.END.equals(levelKey)) {
            return true;
        }
        // Also compare by identifier
        return "minecraft:the_end".equals(levelKey.identifier().toString());
    }

    /**
     * Check if a level is The End dimension.
     */
    public static boolean isTheEnd(Level level) {
        // A null level counts as not the End, so single checks such as canSetHomeIn(null) return
        // true.
        return level != null && isTheEnd(level.dimension());
    }

    /**
     * Check if a HomeLocation is in The End dimension.
     */
    public static boolean isTheEnd(HomeLocation location) {
        return location != null && isTheEnd(location.levelKey());
    }

    /**
     * Check if a dimension string represents The End.
     */
    public static boolean isTheEndDimensionKey(String dimensionKey) {
        if (dimensionKey == null || dimensionKey.isEmpty()) {
            return false;
        }
        // Broader than the ResourceKey overload: any namespace ending in ":the_end", such as
        // "mymod:the_end", counts as the End here.
        return "minecraft:the_end".equals(dimensionKey) || dimensionKey.endsWith(":the_end");
    }

    // ========================================
    // END DIMENSION RULES
    // ========================================

    /**
     * Can player SET a home in this dimension?
     * Returns false if dimension is End and End sethome is disabled.
     *
     * @param level The level where sethome is being attempted
     * @return true if allowed
     */
    public static boolean canSetHomeIn(Level level) {
        // Only the End is gated. Every other dimension passes whatever the config says.
        if (!isTheEnd(level)) {
            return true; // Non-End dimensions always allowed
        }
        return Config.allowSetHomeInEnd.get();
    }

    /**
     * Can player TPA TO another player in this dimension?
     * Returns false if target is in End and End TPA is disabled.
     *
     * @param targetLevel The level where the TPA target is located
     * @return true if allowed
     */
    public static boolean canTpaToPlayerIn(Level targetLevel) {
        if (!isTheEnd(targetLevel)) {
            return true; // Non-End dimensions always allowed
        }
        return Config.allowTpaToPlayersInEnd.get();
    }

    /**
     * Can player teleport to a death location?
     * Returns false if death location is in End and End death return is disabled.
     *
     * @param deathLocation The location where the player died
     * @return true if allowed
     */
    public static boolean canDeathTeleportTo(HomeLocation deathLocation) {
        if (!isTheEnd(deathLocation)) {
            return true; // Non-End death locations always allowed
        }
        return Config.allowDeathTeleportInEnd.get();
    }

    // ========================================
    // CROSS-DIMENSION RULES
    // ========================================

    /**
     * Can player teleport across dimensions?
     * Returns false if cross-dimension teleport is disabled and levels are different.
     *
     * @param fromLevel Player's current level
     * @param targetDimension Destination dimension
     * @return true if allowed
     */
    public static boolean canCrossDimensionTeleport(Level fromLevel, ResourceKey<Level> targetDimension) {
        // Missing source or target denies, unlike the End-only checks, which allow on null.
        if (fromLevel == null || targetDimension == null) {
            return false;
        }
        // When cross-dimension teleport is enabled, this passes without comparing dimensions. End
        // restrictions are not applied here.
        if (Config.allowCrossDimensionHomeTeleport.get()) {
            return true; // Cross-dimension allowed
        }
        // Check if same dimension
        return fromLevel.dimension().equals(targetDimension);
    }

    /**
     * Can player teleport across dimensions?
     * Overload accepting Level for target.
     */
    public static boolean canCrossDimensionTeleport(Level fromLevel, Level targetLevel) {
        return targetLevel != null && canCrossDimensionTeleport(fromLevel, targetLevel.dimension());
    }

    /**
     * Can player teleport across dimensions?
     * Overload accepting HomeLocation for target.
     */
    public static boolean canCrossDimensionTeleport(Level fromLevel, HomeLocation destination) {
        return destination != null && canCrossDimensionTeleport(fromLevel, destination.levelKey());
    }

    // ========================================
    // COMBINED CHECKS
    // ========================================

    /**
     * Comprehensive check: Can player teleport to a home?
     * Checks: cross-dimension (if applicable) and End restrictions.
     */
    public static boolean canTeleportToHomeFrom(Level playerLevel, HomeLocation home) {
        if (playerLevel == null || home == null) {
            return false;
        }

        // Check cross-dimension
        if (!canCrossDimensionTeleport(playerLevel, home)) {
            return false;
        }

        // Check End dimension rules (if teleporting TO an End home)
        if (isTheEnd(home)) {
            // Applies even when the player is already in the End, so same-dimension End homes are
            // blocked too.
            if (!Config.allowTeleportToHomesInEnd.get()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Comprehensive check: Can player TPA to/from target player?
     * Checks: End restrictions for target location and cross-dimension.
     */
    public static boolean canTpaBetween(Level requesterLevel, Level targetLevel) {
        if (requesterLevel == null || targetLevel == null) {
            return false;
        }

        // Check if target is in End and End TPA is disabled
        if (!canTpaToPlayerIn(targetLevel)) {
            return false;
        }

        // Check cross-dimension
        return canCrossDimensionTeleport(requesterLevel, targetLevel);
    }

    /**
     * Comprehensive check: Can player teleport to death location?
     * Checks: End death return restrictions and cross-dimension.
     */
    public static boolean canDeathTeleportFrom(Level playerLevel, HomeLocation deathLocation) {
        if (playerLevel == null || deathLocation == null) {
            return false;
        }

        // Check End death return restrictions
        if (!canDeathTeleportTo(deathLocation)) {
            return false;
        }

        // Check cross-dimension
        return canCrossDimensionTeleport(playerLevel, deathLocation);
    }

    // ========================================
    // SAME DIMENSION CHECK
    // ========================================

    /**
     * Check if destination is in the same dimension as player.
     */
    public static boolean isSameDimension(Level playerLevel, String destinationDimensionKey) {
        if (playerLevel == null || destinationDimensionKey == null || destinationDimensionKey.isEmpty()) {
            return false;
        }
        // Exact string match on the full identifier, so "the_end" without the "minecraft:"
        // namespace never matches.
        return playerLevel.dimension().identifier().toString().equals(destinationDimensionKey);
    }

    // ========================================
    // MESSAGE HELPERS
    // ========================================

    /**
     * Get a user-friendly message for cross-dimension block.
     */
    public static String crossDimensionBlockedMessage() {
        return "Cross-dimension teleport is disabled by the server.";
    }

    /**
     * Get a user-friendly message for End-related block.
     */
    public static String endHomeBlockedMessage() {
        return "Teleporting to homes in The End is disabled by the server.";
    }
}
