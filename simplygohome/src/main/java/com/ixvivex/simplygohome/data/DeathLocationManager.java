/*
 * Keeps one death location and one wall-clock cooldown per player, and stores both as
 * pretty-printed JSON in a file under the current world's save directory. A single lazily created
 * instance holds the two maps. `load` must run first, because `save` does nothing until `load` has
 * set the file path. Death-location changes are written to disk at once, while cooldown changes
 * reach disk only on the next save. Cooldowns are stored as expiry times in epoch milliseconds,
 * converted to ticks at 50 ms each, and removed when a query finds them expired.
 */
package com.ixvivex.simplygohome.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.simplygohome.IxviVex;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class DeathLocationManager {

    /** 服务器启动时加载死亡位置数据 */
    public static void initOnServerStarting() {
        MinecraftServer server = IxviVex.getCurrentServer();
        // With no current server, `load` is skipped, so `dataFile` stays null and every later
        // `save` call returns without writing.
        if (server != null) get().load(server);
    }

    /** 获取单例 */
    public static DeathLocationManager getInstance() { return get(); }

    /**
     * The relative path is resolved against the world save directory, so each world gets its own
     * file.
     */
    private static final String FILE_NAME = "ixvivex/death_locations.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The holder class is initialized only on the first `get()` call, and JVM class initialization
     * makes that creation thread-safe.
     */
    private static final class Holder {
        private static final DeathLocationManager INSTANCE = new DeathLocationManager();
    }
    public static DeathLocationManager get() { return Holder.INSTANCE; }

    /**
     * Keyed by player, so recording a new death replaces the previous location.
     */
    private final Map<UUID, HomeLocation> deathLocations = new HashMap<>();
    /**
     * Holds absolute expiry times rather than remaining time, so a cooldown keeps running while
     * the player is offline and across restarts once saved.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private Path dataFile;

    private DeathLocationManager() {}

    public void recordDeathLocation(UUID playerUUID, HomeLocation location) {
        deathLocations.put(playerUUID, location);
        save();
    }

    public boolean hasDeathLocation(UUID playerUUID) {
        return deathLocations.containsKey(playerUUID);
    }

    public HomeLocation getDeathLocation(UUID playerUUID) {
        return deathLocations.get(playerUUID);
    }

    /**
     * 检查玩家是否在冷却中
     * @param playerUUID 玩家UUID
     * @return true表示在冷却中，false表示可以传送
     */
    public boolean isOnCooldown(UUID playerUUID) {
        Long expiry = cooldowns.get(playerUUID);
        if (expiry == null) return false;
        
        // An expiry equal to the current time counts as finished, and the stale entry is removed
        // here.
        if (System.currentTimeMillis() >= expiry) {
            cooldowns.remove(playerUUID);
            return false;
        }
        return true;
    }
    
    /**
     * 获取剩余冷却时间（tick）
     * @param playerUUID 玩家UUID
     * @return 剩余冷却时间（tick），如果不在冷却中返回0
     */
    public long getRemainingTicks(UUID playerUUID) {
        Long expiry = cooldowns.get(playerUUID);
        if (expiry == null) return 0;
        
        // Integer division floors, so 1,230 ms left gives 24 ticks.
        long remainingMillis = expiry - System.currentTimeMillis();
        if (remainingMillis <= 0) {
            cooldowns.remove(playerUUID);
            return 0;
        }
        
        // 1 tick = 50ms, 所以 tick = ms / 50
        return remainingMillis / 50L;
    }
    
    /**
     * 获取剩余冷却时间（秒，向下取整）
     * @param playerUUID 玩家UUID
     * @return 剩余冷却时间（秒）
     */
    public long getRemainingCooldownSeconds(UUID playerUUID) {
        // Floors again, so 24 ticks gives 1 second.
        return getRemainingTicks(playerUUID) / 20L;
    }

    /**
     * 启动冷却
     * @param playerUUID 玩家UUID
     * @param cooldownSeconds 冷却时间（秒）
     */
    public void startCooldown(UUID playerUUID, int cooldownSeconds) {
        // The long literal makes the multiplication happen in long arithmetic. Calling this again
        // replaces any running cooldown.
        long expiryTime = System.currentTimeMillis() + (cooldownSeconds * 1000L);
        cooldowns.put(playerUUID, expiryTime);
    }
    
    /**
     * 加速冷却（减少剩余时间）
     * @param playerUUID 玩家UUID
     * @param ticksToReduce 减少的tick数
     * @return 实际减少的tick数（如果超过剩余时间则只减少剩余时间）
     */
    public long accelerateCooldown(UUID playerUUID, long ticksToReduce) {
        Long expiry = cooldowns.get(playerUUID);
        // A player with no cooldown entry gets 0 back, and nothing changes.
        if (expiry == null) return 0;
        
        // The reduction is capped at the floored remaining ticks. With 100 ticks left, a request
        // for 30 moves the expiry 1,500 ms earlier, and a request for 500 is cut to 100.
        long currentRemainingTicks = getRemainingTicks(playerUUID);
        long actualReduction = Math.min(ticksToReduce, currentRemainingTicks);
        
        if (actualReduction > 0) {
            long millisToReduce = actualReduction * 50L; // tick 转 ms
            long newExpiry = expiry - millisToReduce;
            
            // 如果减少后冷却结束，移除冷却
            if (newExpiry <= System.currentTimeMillis()) {
                cooldowns.remove(playerUUID);
            } else {
                cooldowns.put(playerUUID, newExpiry);
            }
        }
        
        return actualReduction;
    }

    public void clearDeathLocation(UUID playerUUID) {
        deathLocations.remove(playerUUID);
        save();
    }

    public void load(MinecraftServer server) {
        try {
            // 获取服务器根目录
            Path serverRootDir = server.getServerDirectory();
            
            // 获取当前世界的保存目录
            Path worldSaveDir = getWorldSaveDir(server, serverRootDir);
            
            // Set before any other file work, so the `save` call below and later saves know where
            // to write.
            dataFile = worldSaveDir.resolve(FILE_NAME);
            // On first run this creates the directory and writes empty maps, also for a world
            // opened after another one in the same game.
            if (Files.notExists(dataFile)) {
                Files.createDirectories(dataFile.getParent());
                deathLocations.clear();
                cooldowns.clear();
                save();
                return;
            }
            
            String json = Files.readString(dataFile);
            // A blank file returns early and leaves the in-memory maps as they were.
            if (json.isBlank()) return;
            Type type = new TypeToken<DeathData>() {}.getType();
            DeathData data = GSON.fromJson(json, type);
            // A JSON `null` leaves the maps untouched, and a missing field loads as an empty map.
            if (data != null) {
                deathLocations.clear();
                deathLocations.putAll(data.locations != null ? data.locations : new HashMap<>());
                cooldowns.clear();
                cooldowns.putAll(data.cooldowns != null ? data.cooldowns : new HashMap<>());
            }
        } catch (IOException | JsonParseException e) {
            // After a failure the maps keep their earlier contents, and `dataFile` may already be
            // set.
            IxviVex.LOGGER.error("Failed to load death locations", e);
        }
    }

    public void save() {
        if (dataFile == null) return;
        try {
            DeathData data = new DeathData();
            // The live maps are passed directly to Gson, so their current contents are what gets
            // written.
            data.locations = deathLocations;
            data.cooldowns = cooldowns;
            String json = GSON.toJson(data);
            Files.writeString(dataFile, json);
        } catch (IOException e) {
            IxviVex.LOGGER.error("Failed to save death locations", e);
        }
    }
    
    /**
     * 获取当前世界的保存目录
     */
    private Path getWorldSaveDir(MinecraftServer server, Path serverRootDir) {
        try {
            // A dedicated server uses the root directory of the world it is running.
            if (server.isDedicatedServer()) {
                // 专用服务器：服务器所运行的世界
                return server.getWorldPath(LevelResource.ROOT);
            } else {
                // 集成服务器（单人游戏）：保存基础目录
                Path saveDir = serverRootDir.resolve("save");
                if (Files.exists(saveDir) && Files.isDirectory(saveDir)) {
                    // Try-with-resources closes the directory stream. `Files.list` gives no fixed
                    // order, so which world counts as the first one with a level.dat depends on
                    // the filesystem.
                    try (Stream<Path> stream = Files.list(saveDir)) {
                        // 取第一个包含level.dat的子目录
                        Path validWorld = stream
                            .filter(Files::isDirectory)
                            .filter(dir -> Files.exists(dir.resolve("level.dat")))
                            .findFirst()
                            .orElse(null);
                        
                        if (validWorld != null) {
                            return validWorld;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 出错时使用后备目录
        }
        
        // 后备方案：服务器所运行的世界
        return server.getWorldPath(LevelResource.ROOT);
    }

    /**
     * Gson target, whose two field names become the top-level JSON keys.
     */
    private static class DeathData {
        Map<UUID, HomeLocation> locations;
        Map<UUID, Long> cooldowns;
    }
}
