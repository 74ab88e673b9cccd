package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stand-in for Minecraft's server (the game itself is not rebuilt): the player list, the three
 * levels, the command dispatcher, the server directory with its world folder "world", and a task
 * queue.
 */
public class MinecraftServer extends BlockableEventLoop {
    private final Path serverDirectory;
    private final boolean dedicated;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();

    public MinecraftServer(Path serverDirectory, boolean dedicated) {
        this.serverDirectory = serverDirectory;
        this.dedicated = dedicated;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    /**
     * Always resolves under a fixed "world" folder of the server directory; Minecraft uses the
     * folder of the world it has loaded.
     */
    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.id()).normalize();
    }

    public Commands getCommands() {
        return commands;
    }
}
