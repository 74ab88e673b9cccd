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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public class HomeStorage {
	// Fixed filename, resolved against the detected world directory
	private static final String FILE_NAME = "ixvivex/homes.json";
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Map<UUID, PlayerData> data = new HashMap<>();
	private Integer globalLimit = null; // null = no global limit
	private int adminLimit = 5;
	private int defaultLimit = 3;
	private Path dataFile;

	// Apply Holder idiom for singleton pattern
	private HomeStorage() {
	}

	/**
	 * The instance is created when get() first runs, and JVM class initialization makes that
	 * creation happen once, even across threads.
	 */
	private static final class Holder {
		private static final HomeStorage INSTANCE = new HomeStorage();
	}

	public static HomeStorage get() {
		return Holder.INSTANCE;
	}

	private static class StorageContainer {
		Integer globalLimit;
		int adminLimit = 5; // Default when missing from the file
		int defaultLimit = 3; // Default when missing from the file
		// Null when the file has no "players" field, as in the legacy format (a bare map of players)
		Map<UUID, PlayerData> players;
	}

	public void load(MinecraftServer server) {
		try {
			// Get server root directory
			Path serverRootDir = server.getServerDirectory();
			
			String worldName = null;
			Path worldSaveDir = null;
			
			try {
				if (server.isDedicatedServer()) {
					// For dedicated servers, check common world locations
					// First try the folder of the world the server runs (its level name)
					worldSaveDir = server.getWorldPath(LevelResource.ROOT);
					worldName = worldSaveDir.getFileName().toString();
					
					// Verify it's a real world folder by checking for level.dat
					if (!Files.exists(worldSaveDir.resolve("level.dat"))) {
						// If that folder isn't a world folder yet, scan server root for any world folder
						try (Stream<Path> stream = Files.list(serverRootDir)) {
							// Files.list gives no ordering, so when several folders hold a
							// level.dat, which one findFirst picks is not defined.
							Path validWorld = stream
								.filter(Files::isDirectory)
								.filter(dir -> Files.exists(dir.resolve("level.dat")))
								.findFirst()
								.orElse(null);
							
							if (validWorld != null) {
								worldSaveDir = validWorld;
								worldName = validWorld.getFileName().toString();
							}
						}
					}
					
				} else {
					// For integrated servers, first try to find worlds in the "save" folder
					Path saveDir = serverRootDir.resolve("save");
					if (Files.exists(saveDir) && Files.isDirectory(saveDir)) {
						try (Stream<Path> stream = Files.list(saveDir)) {
							Path validWorld = stream
								.filter(Files::isDirectory)
								.filter(dir -> Files.exists(dir.resolve("level.dat")))
								.findFirst()
								.orElse(null);
							
							if (validWorld != null) {
								worldSaveDir = validWorld;
								worldName = validWorld.getFileName().toString();
							}
						}
					}
					
					// If not found in "save" folder, scan server root directly for world folders
					if (worldSaveDir == null) {
						// Try common world names first
						for (String possibleName : new String[]{"world", "New World", "World", "minecraft", "DIM1"}) {
							Path possibleWorldDir = serverRootDir.resolve(possibleName);
							if (Files.exists(possibleWorldDir) && Files.isDirectory(possibleWorldDir) && 
								Files.exists(possibleWorldDir.resolve("level.dat"))) {
								worldSaveDir = possibleWorldDir;
								worldName = possibleName;
								break;
							}
						}
						
						// If still not found, use server.getWorldPath as fallback
						if (worldSaveDir == null) {
							ServerLevel overworld = server.overworld();
							if (overworld != null) {
								try {
									Path worldPath = server.getWorldPath(LevelResource.ROOT);
									if (Files.exists(worldPath) && Files.isDirectory(worldPath)) {
										worldSaveDir = worldPath;
										worldName = worldPath.getFileName().toString();
									}
								} catch (Exception e) {
									// Could not get world path via getWorldPath API
								}
							}
						}
					}
				}
				
				// Final fallback: use "world" if nothing else worked
				if (worldSaveDir == null) {
					worldSaveDir = serverRootDir.resolve("world");
					worldName = "world";
				}
				
			} catch (Exception e) {
				// Fallback to "world" if anything fails
				worldSaveDir = serverRootDir.resolve("world");
				worldName = "world";
			}
			
			// Verify the world directory contains a level.dat (valid world)
			if (!Files.exists(worldSaveDir.resolve("level.dat"))) {
				// Try to find any valid world folder
				Path searchBase = server.isDedicatedServer() ? serverRootDir : serverRootDir.resolve("save");
				// An integrated server without a "save" folder searches the server root instead.
				if (!Files.exists(searchBase) && !server.isDedicatedServer()) {
					// If "save" doesn't exist for integrated server, search server root
					searchBase = serverRootDir;
				}
				
				try (Stream<Path> stream = Files.list(searchBase)) {
					Path validWorld = stream
						.filter(Files::isDirectory)
						.filter(dir -> Files.exists(dir.resolve("level.dat")))
						.findFirst()
						.orElse(null);
					
					if (validWorld != null) {
						worldSaveDir = validWorld;
						worldName = validWorld.getFileName().toString();
					}
				} catch (Exception e) {
					// Keep the current world directory
				}
			}

			// Try to load from world-specific location
			Path oldDataFile = serverRootDir.resolve(FILE_NAME);
			// The data file always lives under the chosen world as ixvivex/homes.json; the older
			// location is the same relative path under the server root.
			dataFile = worldSaveDir.resolve(FILE_NAME);
			
			// Migrate old files if they exist
			if (Files.exists(oldDataFile)) {
				// Migration runs only when the world copy is absent; if both files exist the world
				// copy is used and the root copy is left in place.
				if (Files.notExists(dataFile)) {
					// Migrate old file to new location
					try {
						Files.createDirectories(dataFile.getParent());
						String json = Files.readString(oldDataFile);
						Files.writeString(dataFile, json);
						// Verify migration before deleting old file
						if (Files.exists(dataFile) && Files.size(dataFile) > 0) {
							Files.delete(oldDataFile);
						}
					} catch (Exception e) {
						// If copying fails, the store keeps reading and writing the old root file
						// so existing homes are not lost.
						dataFile = oldDataFile; // Fallback to old location
					}
				}
			}
			
			// On first run this writes a file holding only the defaults: no global limit, admin 5,
			// regular 3, no players. A world opened after another one in the same game also starts so.
			if (Files.notExists(dataFile)) {
				Files.createDirectories(dataFile.getParent());
				data.clear();
				globalLimit = null;
				adminLimit = 5;
				defaultLimit = 3;
				save();
				return;
			}
			
			String json = Files.readString(dataFile);
			// A blank file returns early and leaves the in-memory state as it was.
			if (json.isBlank()) return;
			
			// Try to parse as new format first
			try {
				var container = GSON.fromJson(json, StorageContainer.class);
				if (container != null && container.players != null) {
					globalLimit = container.globalLimit; // Null means no global limit
					adminLimit = container.adminLimit;
					defaultLimit = container.defaultLimit;
					
					// Clearing before putAll makes a reload replace entries rather than merge
					// them.
					data.clear();
					data.putAll(container.players);
					migrateLegacyData();
					return;
				}
			} catch (Exception e) {
				// Failed to parse as new format, try legacy format (just the player data map)
			}
			
			// Fallback to legacy format for backward compatibility
			Type type = new TypeToken<Map<UUID, PlayerData>>(){}.getType();
			Map<UUID, PlayerData> loaded = GSON.fromJson(json, type);
			if (loaded != null) {
				data.clear();
				data.putAll(loaded);
				migrateLegacyData();
				// Note: Legacy data will be saved in new format on next save operation
			}
		} catch (IOException | JsonParseException e) {
			IxviVex.LOGGER.error("Failed to load home data", e);
		}
	}

	public void save() {
		// Before load has set dataFile, every mutator changes memory only and nothing is written.
		if (dataFile == null) return;
		try {
			var container = new StorageContainer();
			container.globalLimit = globalLimit; // Can be null
			container.adminLimit = adminLimit;
			container.defaultLimit = defaultLimit;
			// The live map is serialized directly, not a copy; each mutator rewrites the whole
			// file.
			container.players = data;
			
			String json = GSON.toJson(container);
			Files.writeString(dataFile, json);
		} catch (IOException e) {
			IxviVex.LOGGER.error("Failed to save home data", e);
		}
	}

	public Map<String, HomeLocation> getHomes(UUID player) {
		// Creates an entry for an unknown player and returns the live map, so edits made through
		// it are stored only on a later save.
		return data.computeIfAbsent(player, k -> new PlayerData()).homes;
	}

	/**
	 * Get effective limit for player with this hierarchy:
	 * 1. Global limit (if set) takes absolute precedence
	 * 2. Specific limit (if set)
	 * 3. Admin limit or default limit, depending on role
	 */
	public int getEffectiveLimit(UUID player, boolean isAdmin) {
		// Global limit overrides everything
		if (globalLimit != null) {
			// A global limit also caps admins and players with a specific limit.
			return globalLimit;
		}
		
		PlayerData pd = data.get(player);
		
		// Specific limit for player takes precedence over role limits
		if (pd != null && pd.specificLimit != null) {
			return pd.specificLimit;
		}
		
		// Use admin or regular limit based on role
		return isAdmin ? adminLimit : defaultLimit;
	}

	/**
	 * Get specific limit for player, or the default limit if none is set
	 */
	public int getLimit(UUID player) {
		// Unlike getEffectiveLimit, this ignores the global and admin limits.
		PlayerData pd = data.get(player);
		if (pd != null && pd.specificLimit != null) {
			return pd.specificLimit;
		}
		return defaultLimit;
	}

	public void setGlobalLimit(Integer limit) {
		this.globalLimit = limit;
		save();
	}

	public void setAdminLimit(int limit) {
		this.adminLimit = limit;
		save();
	}

	public void setRegularLimit(int limit) {
		this.defaultLimit = limit;
		save();
	}

	public void setSpecificLimit(UUID player, Integer limit) {
		// This creates an entry for an unknown player; passing null removes the specific limit but
		// keeps that entry.
		data.computeIfAbsent(player, k -> new PlayerData()).specificLimit = limit;
		save();
	}

	public void clearSpecificLimit(UUID player) {
		PlayerData pd = data.get(player);
		if (pd != null) {
			pd.specificLimit = null;
			save();
		}
	}

	public boolean addHome(UUID player, String name, HomeLocation location, boolean isAdmin) {
		PlayerData pd = data.computeIfAbsent(player, k -> new PlayerData());
		// Home names are case-insensitive: "Base" and "base" share one key, and every lookup
		// lowercases the same way.
		String key = name.toLowerCase();
		
		// Check if this is an overwrite (home already exists)
		boolean isOverwrite = pd.homes.containsKey(key);
		
		// Only check limit for new homes (not overwrites)
		int limit = getEffectiveLimit(player, isAdmin);
		// Replacing a home is allowed even at the cap. With a limit of 3 and 3 homes, a new name
		// is refused but an existing one is replaced. Lowering a limit never removes homes.
		if (!isOverwrite && pd.homes.size() >= limit) {
			return false;
		}
		
		// Record creation time
		location.stampCreatedNow();
		pd.homes.put(key, location);
		save();
		return true;
	}

	public boolean isShowJoinMessages(UUID player) {
		PlayerData pd = data.get(player);
		// Players with no entry see join messages, matching the field default.
		return pd == null || pd.showJoinMessages;
	}

	public void setShowJoinMessages(UUID player, boolean show) {
		PlayerData pd = data.computeIfAbsent(player, k -> new PlayerData());
		pd.showJoinMessages = show;
		save();
	}

	public boolean addHome(UUID player, String name, HomeLocation location) {
		return addHome(player, name, location, false);
	}

	public boolean deleteHome(UUID player, String name) {
		PlayerData pd = data.get(player);
		if (pd == null) return false;
		boolean removed = pd.homes.remove(name.toLowerCase()) != null;
		if (removed) save();
		return removed;
	}

	/**
	 * Not implemented here; always returns null
	 */
	public Map<UUID, String> getPlayersWithSpecificLimits() {
		return null;
	}

	/**
	 * Get all specific limits
	 */
	public Map<UUID, Integer> getAllSpecificLimits() {
		// Returns a new map, so changing it does not change stored limits.
		Map<UUID, Integer> result = new HashMap<>();
		for (Map.Entry<UUID, PlayerData> entry : data.entrySet()) {
			if (entry.getValue().specificLimit != null) {
				result.put(entry.getKey(), entry.getValue().specificLimit);
			}
		}
		return result;
	}

	public HomeLocation getHome(UUID player, String name) {
		PlayerData pd = data.get(player);
		if (pd == null) return null;
		return pd.homes.get(name.toLowerCase());
	}

	private static class PlayerData {
		public Integer specificLimit = null; // null = use default/admin limit
		public Integer limit = null; // Legacy field from old saves
		public boolean showJoinMessages = true;
		public Map<String, HomeLocation> homes = new HashMap<>();
		public Map<String, HomeCooldownData> cooldowns = new HashMap<>();
		
		// Prefer specificLimit, fall back to the legacy 'limit'
		public Integer getLimitSafe() {
			if (specificLimit != null) return specificLimit;
			if (limit != null) return limit;
			return null;
		}
	}

	// Migration method to convert old saves
	private void migrateLegacyData() {
		for (PlayerData pd : data.values()) {
			if (pd.specificLimit == null && pd.limit != null) {
				pd.specificLimit = pd.limit;
				pd.limit = null;
			}
		}
	}

	public HomeCooldownData getCooldown(UUID player, String name) {
		PlayerData pd = data.get(player);
		if (pd == null) return null;
		return pd.cooldowns.get(name.toLowerCase());
	}

	public void setCooldown(UUID player, String name, HomeCooldownData cooldown) {
		PlayerData pd = data.computeIfAbsent(player, k -> new PlayerData());
		pd.cooldowns.put(name.toLowerCase(), cooldown);
		save();
	}

	public Map<String, HomeCooldownData> getAllCooldowns(UUID player) {
		PlayerData pd = data.get(player);
		// The empty map for an unknown player is detached; anything put into it is never stored.
		if (pd == null) return new HashMap<>();
		// This is the live map; changes to it are saved only by a later save.
		return pd.cooldowns;
	}

	public void clearAllCooldowns(UUID player) {
		PlayerData pd = data.get(player);
		if (pd != null) {
			pd.cooldowns.clear();
			save();
		}
	}

	public void removeCooldown(UUID player, String name) {
		PlayerData pd = data.get(player);
		if (pd != null) {
			pd.cooldowns.remove(name.toLowerCase());
			// Saves even when no cooldown had that name.
			save();
		}
	}

	/**
	 * Initialize storage when server starts.
	 */
	public static void initOnServerStarting() {
		MinecraftServer server = IxviVex.getCurrentServer();
		// With no current server nothing is loaded, and dataFile stays null so saves do nothing.
		if (server != null) get().load(server);
	}

	/**
	 * Alternative accessor for the singleton.
	 */
	public static HomeStorage getInstance() {
		return get();
	}
}
