package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's server side of a connection: the player and, for the local player, the client. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final Minecraft client;

    public ServerGamePacketListenerImpl(ServerPlayer player, Minecraft client) {
        this.player = player;
        this.client = client;
    }
}
