package net.minecraft.server.permissions;

/** Stand-in for Minecraft's permission: the operator level it needs. */
public record Permission(int level) {
}
