package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for Fabric API's packet sender handed to join callbacks; the mod sends through ServerPlayNetworking instead. */
public interface PacketSender {
}
