/*
 * Empty serverbound payload. Its arrival alone asks the server for the player's home list, and
 * FabricNetwork routes it to ServerPacketHandler.handleHomeListRequest on the server thread.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HomeListRequestPacket() implements CustomPacketPayload {
    
    public static final Type<HomeListRequestPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "home_list_request"));
    
    /**
     * No body bytes are written or read; decoding just builds a new instance.
     */
    public static final StreamCodec<FriendlyByteBuf, HomeListRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new HomeListRequestPacket()
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
