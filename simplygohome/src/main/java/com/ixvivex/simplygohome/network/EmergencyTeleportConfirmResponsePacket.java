/*
 * Serverbound payload holding a single confirm flag. FabricNetwork passes it to
 * ServerPacketHandler.handleEmergencyTeleportConfirmResponse on the server thread.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmergencyTeleportConfirmResponsePacket(boolean confirm) implements CustomPacketPayload {
    
    public static final Type<EmergencyTeleportConfirmResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "emergency_confirm_response"));
    
    public static final StreamCodec<FriendlyByteBuf, EmergencyTeleportConfirmResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );
    
    private static void write(FriendlyByteBuf buf, EmergencyTeleportConfirmResponsePacket packet) {
        // The body is exactly one boolean byte.
        buf.writeBoolean(packet.confirm);
    }
    
    private static EmergencyTeleportConfirmResponsePacket read(FriendlyByteBuf buf) {
        return new EmergencyTeleportConfirmResponsePacket(buf.readBoolean());
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
