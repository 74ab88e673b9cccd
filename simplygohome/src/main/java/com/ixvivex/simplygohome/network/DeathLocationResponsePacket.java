/*
 * Clientbound payload with a death-location flag, a dimension key, integer x, y and z coordinates
 * and a remaining cooldown in ticks. ClientPacketHandler.handleDeathLocationResponse copies all
 * six values into ClientHomeDataManager.
 */
package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeathLocationResponsePacket(
        boolean hasDeathLocation,
        String dimensionKey,
        int x,
        int y,
        int z,
        long remainingCooldownTicks
) implements CustomPacketPayload {
    
    public static final Type<DeathLocationResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "death_location_response"));
    
    public static final StreamCodec<FriendlyByteBuf, DeathLocationResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );
    
    /**
     * Every field is written regardless of hasDeathLocation, so the sender must fill in the
     * dimension and coordinates even when no location exists. The body is a 1-byte boolean, a
     * length-prefixed string, three 4-byte ints and an 8-byte long.
     */
    private static void write(FriendlyByteBuf buf, DeathLocationResponsePacket packet) {
        buf.writeBoolean(packet.hasDeathLocation);
        buf.writeUtf(packet.dimensionKey);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
        buf.writeInt(packet.z);
        buf.writeLong(packet.remainingCooldownTicks);
    }
    
    /**
     * Reads in the same order write uses: boolean, string, x, y, z, long. Swapping any two of the
     * three ints would move the player's coordinates without any error.
     */
    private static DeathLocationResponsePacket read(FriendlyByteBuf buf) {
        boolean hasDeathLocation = buf.readBoolean();
        String dimensionKey = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        int z = buf.readInt();
        long remainingCooldownTicks = buf.readLong();
        return new DeathLocationResponsePacket(hasDeathLocation, dimensionKey, x, y, z, remainingCooldownTicks);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
