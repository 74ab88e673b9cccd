package net.minecraft.commands;

/** Stand-in for Minecraft's registry access handed to command registration; nothing in it is used. */
public interface CommandBuildContext {
}
