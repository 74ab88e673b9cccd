/*
 * Empty serverbound payload. Its arrival alone is the request, which FabricNetwork hands to
 * ServerPacketHandler.handleDeathLocationRequest on the server thread.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeathLocationRequestPacket() implements CustomPacketPayload {
    
    public static final Type<DeathLocationRequestPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "death_location_request"));
    
    /**
     * Writes nothing and decodes to a fresh instance, so the payload has no body bytes on the
     * wire.
     */
    public static final StreamCodec<FriendlyByteBuf, DeathLocationRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new DeathLocationRequestPacket()
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
