package net.minecraft.world.effect;

/** Stand-in for Minecraft's status effect type: one shared instance per effect, named by its registry. */
public class MobEffect {
}
