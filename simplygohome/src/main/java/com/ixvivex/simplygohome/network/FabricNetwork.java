/*
 * Wires the mod's payloads into Fabric networking. registerPayloads binds each payload type to its
 * codec and direction: six serverbound, five clientbound. registerServerReceivers and
 * registerClientReceivers then attach handlers that move each packet onto the server or client
 * main thread before calling ServerPacketHandler or ClientPacketHandler. Fabric requires a type to
 * be registered before a receiver is attached or the payload is sent, so registerPayloads has to
 * run first.
 */
package com.ixvivex.simplygohome.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class FabricNetwork {
    
    private FabricNetwork() {
    }
    
    /**
     * Direction matters. serverboundPlay types can only travel from client to server, and
     * clientboundPlay types only from server to client.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.serverboundPlay().register(
                HomeListRequestPacket.TYPE,
                HomeListRequestPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                TeleportRequestPacket.TYPE,
                TeleportRequestPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                AccelerateRequestPacket.TYPE,
                AccelerateRequestPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                PlayerTeleportCooldownRequestPacket.TYPE,
                PlayerTeleportCooldownRequestPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                EmergencyTeleportConfirmResponsePacket.TYPE,
                EmergencyTeleportConfirmResponsePacket.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                DeathLocationRequestPacket.TYPE,
                DeathLocationRequestPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                HomeListResponsePacket.TYPE,
                HomeListResponsePacket.STREAM_CODEC
        );
        // This payload's codec field is named CODEC, not STREAM_CODEC like the others.
        PayloadTypeRegistry.clientboundPlay().register(
                PlayerTeleportCooldownPacket.TYPE,
                PlayerTeleportCooldownPacket.CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                EmergencyTeleportConfirmPacket.TYPE,
                EmergencyTeleportConfirmPacket.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                DeathLocationResponsePacket.TYPE,
                DeathLocationResponsePacket.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                ModSettingsSyncPacket.TYPE,
                ModSettingsSyncPacket.STREAM_CODEC
        );
    }
    
    /**
     * Fabric invokes these callbacks off the main server thread. server().execute queues each
     * handler onto the server thread, so the handler can safely touch the player and the world.
     * Each payload type has exactly one global receiver here.
     */
    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(HomeListRequestPacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handleHomeListRequest(packet, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(TeleportRequestPacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handleTeleportRequest(packet, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(AccelerateRequestPacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handleAccelerateRequest(packet, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(PlayerTeleportCooldownRequestPacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handlePlayerTeleportCooldownRequest(packet, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(EmergencyTeleportConfirmResponsePacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handleEmergencyTeleportConfirmResponse(packet, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(DeathLocationRequestPacket.TYPE, (packet, context) -> {
            context.server().execute(() -> {
                ServerPacketHandler.handleDeathLocationRequest(packet, context.player());
            });
        });
    }
    
    /**
     * Uses client-only classes, so it should be called only in a client environment.
     * client.execute moves each handler onto the render thread, where screens and client state are
     * updated.
     */
    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(HomeListResponsePacket.TYPE, (packet, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                ClientPacketHandler.handleHomeListResponse(packet);
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(PlayerTeleportCooldownPacket.TYPE, (packet, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                ClientPacketHandler.handlePlayerTeleportCooldown(packet);
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(EmergencyTeleportConfirmPacket.TYPE, (packet, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                ClientPacketHandler.handleEmergencyTeleportConfirm(packet);
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(DeathLocationResponsePacket.TYPE, (packet, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                ClientPacketHandler.handleDeathLocationResponse(packet);
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(ModSettingsSyncPacket.TYPE, (packet, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                ClientPacketHandler.handleModSettingsSync(packet);
            });
        });
    }
    
    /**
     * Thin wrapper over ServerPlayNetworking.send. The packet's type must be one registered
     * clientbound in registerPayloads.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        ServerPlayNetworking.send(player, packet);
    }
    
}
