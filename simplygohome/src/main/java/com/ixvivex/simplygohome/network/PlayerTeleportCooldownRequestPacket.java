/*
 * An empty client-to-server payload whose type alone asks the server for the current
 * player-teleport cooldown; ServerPacketHandler answers it with a PlayerTeleportCooldownPacket.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client asks server for latest player-teleport cooldown state. */
public record PlayerTeleportCooldownRequestPacket() implements CustomPacketPayload {
    public static final Type<PlayerTeleportCooldownRequestPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "player_teleport_cooldown_request"));

    /**
     * Nothing is written, so decoding consumes no bytes and just creates a new instance.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerTeleportCooldownRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new PlayerTeleportCooldownRequestPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
