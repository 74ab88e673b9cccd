package net.minecraft.server.permissions;

/** Stand-in for Minecraft's permission constants. */
public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {
    }
}
