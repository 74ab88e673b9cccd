package net.minecraft.core.particles;

/** Stand-in for Minecraft's particle type: only its name, no renderer. */
public record ParticleOptions(String name) {
}
