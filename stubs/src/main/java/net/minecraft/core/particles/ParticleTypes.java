package net.minecraft.core.particles;

/** Stand-in for Minecraft's particle types: those the mod sends. */
public final class ParticleTypes {
    public static final ParticleOptions PORTAL = new ParticleOptions("portal");
    public static final ParticleOptions END_ROD = new ParticleOptions("end_rod");
    public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions("happy_villager");

    private ParticleTypes() {
    }
}
