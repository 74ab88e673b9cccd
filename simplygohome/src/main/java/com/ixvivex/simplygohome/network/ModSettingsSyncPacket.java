/*
 * Carries nine server config values from server to client: eight feature toggles and the
 * home-creation cooldown in seconds. fromConfig snapshots the live Config entries into a record.
 * write serializes them as eight booleans followed by one varint, and read rebuilds a record by
 * consuming the same fields in the same order. STREAM_CODEC pairs those two methods, and type()
 * returns TYPE so the payload can be routed by its identifier.
 */
package com.ixvivex.simplygohome.network;

import com.ixvivex.simplygohome.Config;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Synchronizes server-side mod settings to clients.
 */
public record ModSettingsSyncPacket(
        boolean enableAcceleration,
        boolean enableEmergency,
        boolean enableDeathTeleport,
        boolean allowTpaToPlayersInEnd,
        boolean allowSetHomeInEnd,
        boolean allowDeathTeleportInEnd,
        boolean allowCrossDimensionHomeTeleport,
        boolean allowTeleportToHomesInEnd,
        int homeCreationCooldownSeconds
) implements CustomPacketPayload {

    /**
     * Both client and server must register this same namespace and path, or the payload cannot be
     * matched on arrival.
     */
    public static final Type<ModSettingsSyncPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ixvivex", "mod_settings_sync"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, so write and read must stay
     * in this order.
     */
    public static final StreamCodec<FriendlyByteBuf, ModSettingsSyncPacket> STREAM_CODEC = StreamCodec.of(
            ModSettingsSyncPacket::write,
            ModSettingsSyncPacket::read
    );

    /** Builds a packet from the current server config values. */
    public static ModSettingsSyncPacket fromConfig() {
        // Values are read at call time, so a config change after this point is not seen until
        // another packet is built.
        return new ModSettingsSyncPacket(
            Config.enableAcceleration.get(),
            Config.enableEmergency.get(),
            Config.enableDeathTeleport.get(),
            Config.allowTpaToPlayersInEnd.get(),
            Config.allowSetHomeInEnd.get(),
            Config.allowDeathTeleportInEnd.get(),
            Config.allowCrossDimensionHomeTeleport.get(),
            Config.allowTeleportToHomesInEnd.get(),
            Config.homeCreationCooldownSeconds.get()
        );
    }

    /** Writes packet fields to the network buffer in a fixed order. */
    private static void write(FriendlyByteBuf buf, ModSettingsSyncPacket pkt) {
        // Booleans carry no names on the wire, so this order is the format; changing it without
        // changing read would assign values to the wrong fields.
        buf.writeBoolean(pkt.enableAcceleration);
        buf.writeBoolean(pkt.enableEmergency);
        buf.writeBoolean(pkt.enableDeathTeleport);
        buf.writeBoolean(pkt.allowTpaToPlayersInEnd);
        buf.writeBoolean(pkt.allowSetHomeInEnd);
        buf.writeBoolean(pkt.allowDeathTeleportInEnd);
        buf.writeBoolean(pkt.allowCrossDimensionHomeTeleport);
        buf.writeBoolean(pkt.allowTeleportToHomesInEnd);
        // A varint uses fewer bytes for small non-negative numbers; for example, 300 seconds takes
        // two bytes, while any negative value takes five.
        buf.writeVarInt(pkt.homeCreationCooldownSeconds);
    }

    /** Reads packet fields from the network buffer in the same order. */
    private static ModSettingsSyncPacket read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so each readBoolean lines up with
        // the matching writeBoolean above.
        return new ModSettingsSyncPacket(
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readVarInt()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
