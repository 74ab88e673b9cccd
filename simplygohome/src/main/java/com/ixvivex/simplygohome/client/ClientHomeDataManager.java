/*
 * A client-side static store for what the server last sent: the home list, the overall teleport
 * cooldown, per-home use and creation cooldowns, server feature flags and the last death location.
 * Setters replace the stored values. For the home list, the overall cooldown, the settings and the
 * death location, they then run that group's listeners right away on the calling thread, while the
 * two per-home maps notify no one. Every listener list except the settings one skips duplicates,
 * so screens can register again on each init. clear resets all state, listeners included, to the
 * starting values of the fields.
 */
package com.ixvivex.simplygohome.client;

import com.ixvivex.simplygohome.network.HomeListResponsePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side cache for home data received from server
 */
public class ClientHomeDataManager {
    /**
     * setHomes swaps in a fresh copy and getHomes returns a copy, so no caller shares this list
     * with the cache.
     */
    private static List<HomeListResponsePacket.HomeData> homes = new ArrayList<>();
    private static final List<Runnable> updateListeners = new ArrayList<>();

    // Cooldown tracking
    private static long playerTeleportCooldownTicks = 0;
    /**
     * Run by setPlayerTeleportCooldown, separately from the home-list listeners, so screens can
     * redraw timers without reloading homes.
     */
    private static final List<Runnable> cooldownUpdateListeners = new ArrayList<>();

    // Per-home cooldown tracking (cooldown remaining in ticks)
    private static final Map<String, Long> homeCooldownCache = new HashMap<>();

    // Per-home creation cooldown tracking (cooldown remaining in ticks)
    private static final Map<String, Long> homeCreationCooldownCache = new HashMap<>();

    // Mod settings cache
    private static boolean enableAcceleration = true;
    /**
     * These defaults apply until applyModSettings runs, and clear restores the same values, so a
     * change here must also be made in clear.
     */
    private static boolean enableEmergency = true;
    private static boolean enableDeathTeleport = true;
    private static boolean allowTpaToPlayersInEnd = true;
    private static boolean allowSetHomeInEnd = true;
    private static boolean allowDeathTeleportInEnd = true;
    private static boolean allowCrossDimensionHomeTeleport = true;
    private static boolean allowTeleportToHomesInEnd = true;
    private static int homeCreationCooldownSeconds = 300;
    /**
     * Unlike the other lists, this one is filled with a plain add, so a listener registered twice
     * also runs twice per settings update.
     */
    private static final List<Runnable> settingsUpdateListeners = new ArrayList<>();

    public static void setHomes(List<HomeListResponsePacket.HomeData> newHomes) {
        // Copied so that later changes to the caller's list do not reach the cache.
        homes = new ArrayList<>(newHomes);
        // Listeners run after the swap, so they already read the new list.
        notifyListeners();
    }

    public static List<HomeListResponsePacket.HomeData> getHomes() {
        return new ArrayList<>(homes);
    }

    public static void addUpdateListener(Runnable listener) {
        addOnce(updateListeners, listener);
    }

    /**
     * Screens register in init, which runs again on a resize and on returning from a child screen,
     * so a listener already in the list is not added twice.
     */
    private static void addOnce(List<Runnable> listeners, Runnable listener) {
        // contains compares with equals, which for lambdas and method references means the same
        // object; a screen must keep and pass the very Runnable it later removes, or a fresh one
        // is added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeUpdateListener(Runnable listener) {
        // Removes only the first entry equal to the given listener; a listener that was never
        // added leaves the list unchanged.
        updateListeners.remove(listener);
    }

    private static void notifyListeners() {
        // A listener must not add to or remove from this list while it runs, or the ArrayList
        // iterator throws ConcurrentModificationException.
        for (Runnable listener : updateListeners) {
            listener.run();
        }
    }

    // ========== Cooldown Management ==========

    public static void setPlayerTeleportCooldown(long ticks) {
        // Stored exactly as given; this class never counts it down between updates.
        playerTeleportCooldownTicks = ticks;
        notifyCooldownListeners();
    }

    public static long getPlayerTeleportCooldown() {
        return playerTeleportCooldownTicks;
    }

    public static void addCooldownUpdateListener(Runnable listener) {
        addOnce(cooldownUpdateListeners, listener);
    }

    public static void removeCooldownUpdateListener(Runnable listener) {
        cooldownUpdateListeners.remove(listener);
    }

    private static void notifyCooldownListeners() {
        for (Runnable listener : cooldownUpdateListeners) {
            listener.run();
        }
    }

    // ========== Per-Home Cooldown Management ==========

    /**
     * Set cooldown for a specific home
     */
    public static void setHomeCooldown(String homeName, long ticks) {
        // No listener runs here; a stored 0 stays as a key, but getHomeCooldown returns 0 for it
        // just as for an absent name.
        homeCooldownCache.put(homeName, ticks);
    }

    /**
     * Get cooldown for a specific home (returns 0 if not on cooldown)
     */
    public static long getHomeCooldown(String homeName) {
        // An unknown home name yields 0, which callers read as not on cooldown.
        return homeCooldownCache.getOrDefault(homeName, 0L);
    }

    /**
     * Clear cooldown for a specific home
     */
    public static void clearHomeCooldown(String homeName) {
        // After removal, getHomeCooldown returns 0 for this name.
        homeCooldownCache.remove(homeName);
    }

    /**
     * Set creation cooldown for a specific home.
     */
    public static void setHomeCreationCooldown(String homeName, long ticks) {
        // A separate map keyed by home name, so a home can have a creation cooldown and a use
        // cooldown at once.
        homeCreationCooldownCache.put(homeName, ticks);
    }

    public static long getHomeCreationCooldown(String homeName) {
        return homeCreationCooldownCache.getOrDefault(homeName, 0L);
    }

    // ========== Mod Settings Management ==========

    public static void applyModSettings(boolean acceleration, boolean emergency, boolean deathTeleport,
                                        boolean tpaInEnd, boolean setHomeInEnd, boolean deathTpInEnd,
                                        boolean crossDimensionHome, boolean teleportToHomesInEnd,
                                         int creationCooldownSeconds) {
        // Arguments map to fields strictly by position, so a caller that swaps two booleans swaps
        // the flags with no error.
        enableAcceleration = acceleration;
        enableEmergency = emergency;
        enableDeathTeleport = deathTeleport;
        allowTpaToPlayersInEnd = tpaInEnd;
        allowSetHomeInEnd = setHomeInEnd;
        allowDeathTeleportInEnd = deathTpInEnd;
        allowCrossDimensionHomeTeleport = crossDimensionHome;
        allowTeleportToHomesInEnd = teleportToHomesInEnd;
        homeCreationCooldownSeconds = creationCooldownSeconds;

        // Listeners run only after every field is assigned, so each one sees the complete new set.
        for (Runnable listener : settingsUpdateListeners) {
            listener.run();
        }
    }

    public static boolean isAccelerationEnabled() {
        return enableAcceleration;
    }

    public static boolean isEmergencyEnabled() {
        return enableEmergency;
    }

    public static boolean isDeathTeleportEnabled() {
        return enableDeathTeleport;
    }

    public static boolean isAllowTpaToPlayersInEnd() {
        return allowTpaToPlayersInEnd;
    }

    public static boolean isAllowSetHomeInEnd() {
        return allowSetHomeInEnd;
    }

    public static boolean isAllowDeathTeleportInEnd() {
        return allowDeathTeleportInEnd;
    }

    public static boolean isAllowCrossDimensionHomeTeleport() {
        return allowCrossDimensionHomeTeleport;
    }

    public static boolean isAllowTeleportToHomesInEnd() {
        return allowTeleportToHomesInEnd;
    }

    public static int getHomeCreationCooldownSeconds() {
        return homeCreationCooldownSeconds;
    }

    public static void addSettingsUpdateListener(Runnable listener) {
        // Plain add, without the duplicate check the other add methods use.
        settingsUpdateListeners.add(listener);
    }

    public static void removeSettingsUpdateListener(Runnable listener) {
        settingsUpdateListeners.remove(listener);
    }

    // ========== Death Location Management ==========

    private static boolean hasDeathLocation = false;
    private static String deathDimensionKey = "";
    private static int deathX = 0;
    private static int deathY = 0;
    private static int deathZ = 0;
    private static long deathCooldownTicks = 0;
    private static final List<Runnable> deathLocationUpdateListeners = new ArrayList<>();

    public static void setDeathLocationData(boolean hasLocation, String dimensionKey, int x, int y, int z, long cooldownTicks) {
        // All six values are replaced together, so coordinates from an earlier death remain stored
        // when hasLocation is false.
        hasDeathLocation = hasLocation;
        deathDimensionKey = dimensionKey;
        deathX = x;
        deathY = y;
        deathZ = z;
        deathCooldownTicks = cooldownTicks;
        // Listeners run after every field is set, so they read a consistent location.
        notifyDeathLocationListeners();
    }

    public static boolean hasDeathLocation() {
        return hasDeathLocation;
    }

    public static String getDeathDimensionKey() {
        return deathDimensionKey;
    }

    public static String getDeathCoords() {
        // Built fresh on each call, e.g. "12, 64, -30".
        return deathX + ", " + deathY + ", " + deathZ;
    }

    public static long getDeathCooldownTicks() {
        return deathCooldownTicks;
    }

    public static void addDeathLocationUpdateListener(Runnable listener) {
        addOnce(deathLocationUpdateListeners, listener);
    }

    public static void removeDeathLocationUpdateListener(Runnable listener) {
        deathLocationUpdateListeners.remove(listener);
    }

    private static void notifyDeathLocationListeners() {
        for (Runnable listener : deathLocationUpdateListeners) {
            listener.run();
        }
    }

    /**
     * Listener lists are emptied as well, so any screen still open must register again to receive
     * updates.
     */
    public static void clear() {
        homes.clear();
        updateListeners.clear();
        cooldownUpdateListeners.clear();
        homeCooldownCache.clear();
        homeCreationCooldownCache.clear();
        playerTeleportCooldownTicks = 0;
        hasDeathLocation = false;
        deathDimensionKey = "";
        deathX = 0;
        deathY = 0;
        deathZ = 0;
        deathCooldownTicks = 0;
        deathLocationUpdateListeners.clear();
        settingsUpdateListeners.clear();
        enableAcceleration = true;
        enableEmergency = true;
        enableDeathTeleport = true;
        allowTpaToPlayersInEnd = true;
        allowSetHomeInEnd = true;
        allowDeathTeleportInEnd = true;
        allowCrossDimensionHomeTeleport = true;
        allowTeleportToHomesInEnd = true;
        // 300 matches the field's starting value, so a cleared store looks like one that never
        // received settings.
        homeCreationCooldownSeconds = 300;
    }
}
