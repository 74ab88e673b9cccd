package net.minecraft.client.multiplayer;

import java.util.Collection;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for the client's connection: the online players, and commands run on the server as this player. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return serverPlayer.server.getPlayerList().getPlayers().stream()
                .map(p -> new PlayerInfo(new GameProfile(p.getUUID(), p.getName().getString())))
                .toList();
    }

    /** Takes the command without its slash; the server runs it from its task queue. */
    public void sendCommand(String command) {
        MinecraftServer server = serverPlayer.server;
        server.execute(() -> server.getCommands().performCommand(serverPlayer.createCommandSourceStack(), command));
    }
}
