package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sent to client to update player-to-player teleport cooldown status.
 */
public record PlayerTeleportCooldownPacket(long cooldownTicks) implements CustomPacketPayload {

    public static final Type<PlayerTeleportCooldownPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "player_teleport_cooldown"));

    /**
     * This codec pairs the instance writer with the buffer constructor below, so the two must stay
     * symmetric.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerTeleportCooldownPacket> CODEC = CustomPacketPayload.codec(
            PlayerTeleportCooldownPacket::write,
            PlayerTeleportCooldownPacket::new
    );

    /** Reads packet data from network buffer. */
    public PlayerTeleportCooldownPacket(FriendlyByteBuf buf) {
        this(buf.readLong());
    }

    /** Writes packet data to network buffer. */
    private void write(FriendlyByteBuf buf) {
        // This is a fixed eight-byte long, unlike the VarInt used for settings. The constructor
        // must read it with readLong.
        buf.writeLong(cooldownTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Updates client cache when cooldown packet arrives. */
    public void handle() {
        // This only stores the remaining ticks in the client cache and sends nothing back.
        ClientHomeDataManager.setPlayerTeleportCooldown(cooldownTicks);
    }
}
