/*
 * Clientbound payload listing the player's homes. Each HomeData holds a name, a dimension key,
 * integer coordinates and two remaining cooldowns in ticks. The list is encoded as a count
 * followed by the same field sequence for each home. ClientPacketHandler sets the per-home
 * cooldowns from it and then hands the whole list to ClientHomeDataManager.setHomes.
 */
package com.ixvivex.simplygohome.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HomeListResponsePacket(List<HomeListResponsePacket.HomeData> homes) implements CustomPacketPayload {
    
    public record HomeData(String name, String dimensionKey, int x, int y, int z, long remainingCooldownTicks, long remainingCreationCooldownTicks) {
        /**
         * Shorter constructor that sets the creation cooldown to 0. For example, new
         * HomeData(name, dim, 1, 64, 2, 100L) yields remainingCreationCooldownTicks 0.
         */
        public HomeData(String name, String dimensionKey, int x, int y, int z, long remainingCooldownTicks) {
            this(name, dimensionKey, x, y, z, remainingCooldownTicks, 0L);
        }
    }
    
    public static final Type<HomeListResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "home_list_response"));
    
    public static final StreamCodec<FriendlyByteBuf, HomeListResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );
    
    private static void write(FriendlyByteBuf buf, HomeListResponsePacket packet) {
        // The count is a plain 4-byte int. Each home then adds two length-prefixed strings, 12
        // bytes of coordinates and 16 bytes of cooldowns.
        buf.writeInt(packet.homes.size());
        for (HomeData home : packet.homes) {
            buf.writeUtf(home.name);
            buf.writeUtf(home.dimensionKey);
            buf.writeInt(home.x);
            buf.writeInt(home.y);
            buf.writeInt(home.z);
            buf.writeLong(home.remainingCooldownTicks);
            buf.writeLong(home.remainingCreationCooldownTicks);
        }
    }
    
    private static HomeListResponsePacket read(FriendlyByteBuf buf) {
        // The list's capacity is preset from the decoded count. A count of 0 skips the loop and
        // yields an empty list.
        int size = buf.readInt();
        List<HomeData> homes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String name = buf.readUtf();
            String dimensionKey = buf.readUtf();
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            long remainingCooldownTicks = buf.readLong();
            // Read last, mirroring write, so a body produced by the six-argument constructor
            // decodes with a 0 here.
            long remainingCreationCooldownTicks = buf.readLong();
            homes.add(new HomeData(name, dimensionKey, x, y, z, remainingCooldownTicks, remainingCreationCooldownTicks));
        }
        return new HomeListResponsePacket(homes);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
