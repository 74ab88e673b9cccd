/*
 * Clientbound payload describing an emergency teleport for the player to confirm. It carries the
 * home name, an item name and count, a remaining cooldown in ticks, a debuff duration in minutes
 * and two amplifiers. ClientPacketHandler.handleEmergencyTeleportConfirm opens
 * EmergencyTeleportConfirmScreen with these values.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmergencyTeleportConfirmPacket(
        String homeName,
        String itemName,
        int itemCount,
        long remainingCooldownTicks,
        int debuffDurationMinutes,
        int weaknessAmplifier,
        int slownessAmplifier
) implements CustomPacketPayload {
    
    public static final Type<EmergencyTeleportConfirmPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "emergency_confirm"));
    
    public static final StreamCodec<FriendlyByteBuf, EmergencyTeleportConfirmPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );
    
    /**
     * The order is two strings, an int, a long, then three ints. read must follow the same
     * sequence.
     */
    private static void write(FriendlyByteBuf buf, EmergencyTeleportConfirmPacket packet) {
        buf.writeUtf(packet.homeName);
        buf.writeUtf(packet.itemName);
        buf.writeInt(packet.itemCount);
        buf.writeLong(packet.remainingCooldownTicks);
        buf.writeInt(packet.debuffDurationMinutes);
        buf.writeInt(packet.weaknessAmplifier);
        buf.writeInt(packet.slownessAmplifier);
    }
    
    private static EmergencyTeleportConfirmPacket read(FriendlyByteBuf buf) {
        // Decoding depends on Java evaluating constructor arguments left to right, so the reads
        // line up with the record components. If the components are reordered, the last three ints
        // would swap silently because they share a type.
        return new EmergencyTeleportConfirmPacket(
                buf.readUtf(),
                buf.readUtf(),
                buf.readInt(),
                buf.readLong(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
