package net.minecraft.world.entity;

/** Stand-in for Minecraft's living entity: the type death events carry. */
public abstract class LivingEntity {
}
