package com.ixvivex.simplygohome.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Triggers a home teleport for the target name.
 */
public record TeleportRequestPacket(String homeName, TeleportRequestPacket.TeleportType teleportType) implements CustomPacketPayload {

    public static final Type<TeleportRequestPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "teleport_request"));

    /**
     * These lambdas only delegate to the private write and read methods below.
     */
    public static final StreamCodec<FriendlyByteBuf, TeleportRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    /** Writes teleport request fields to the network buffer. */
    private static void write(FriendlyByteBuf buf, TeleportRequestPacket packet) {
        // writeUtf and readUtf use the same default length limit, and a longer name fails encoding
        // or decoding.
        buf.writeUtf(packet.homeName);
        // writeEnum sends the constant's ordinal, so reordering TeleportType changes what existing
        // values mean on the other side.
        buf.writeEnum(packet.teleportType);
    }

    /** Reads teleport request fields from the network buffer. */
    private static TeleportRequestPacket read(FriendlyByteBuf buf) {
        String homeName = buf.readUtf();
        // An ordinal outside TeleportType makes readEnum throw, so a bad packet never reaches the
        // handler.
        TeleportType teleportType = buf.readEnum(TeleportType.class);
        return new TeleportRequestPacket(homeName, teleportType);
    }

    /** Supported teleport modes. */
    public enum TeleportType {
        /** Normal teleport (delay + cooldown). */
        NORMAL,
        /** Emergency teleport (item cost and debuffs). */
        EMERGENCY
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
