package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's damage source: what killed an entity, with no detail. */
public class DamageSource {
}
