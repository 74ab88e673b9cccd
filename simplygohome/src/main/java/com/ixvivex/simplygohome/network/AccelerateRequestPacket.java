/*
 * Serverbound payload carrying two strings, a home name and a recipe id. FabricNetwork registers
 * it for client-to-server play traffic and passes each one received to
 * ServerPacketHandler.handleAccelerateRequest on the server thread.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AccelerateRequestPacket(String homeName, String recipeId) implements CustomPacketPayload {
    
    /**
     * Channel id under the ixvivex namespace. Both sides must register this same id for the
     * payload to be matched.
     */
    public static final Type<AccelerateRequestPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "accelerate_request"));
    
    public static final StreamCodec<FriendlyByteBuf, AccelerateRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );
    
    /**
     * Both fields are strings, so the read order must match this write order exactly: homeName,
     * then recipeId. If the two sides differ, the values swap silently instead of failing.
     */
    private static void write(FriendlyByteBuf buf, AccelerateRequestPacket packet) {
        buf.writeUtf(packet.homeName);
        buf.writeUtf(packet.recipeId);
    }
    
    private static AccelerateRequestPacket read(FriendlyByteBuf buf) {
        String homeName = buf.readUtf();
        String recipeId = buf.readUtf();
        return new AccelerateRequestPacket(homeName, recipeId);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
