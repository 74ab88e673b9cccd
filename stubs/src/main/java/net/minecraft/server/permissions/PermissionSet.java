package net.minecraft.server.permissions;

/** Stand-in for Minecraft's permission set of a player or command source. */
@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
