package com.ixvivex.simplygohome.particles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

/**
 * Particle bursts around a teleport, centred on the block and sent to every player who can see
 * them.
 */
public final class TeleportParticleEffects {

    private TeleportParticleEffects() {
    }

    /**
     * Portal particles swirling up from the departure block.
     */
    public static void createPreTeleportEffect(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                50, 0.5, 1.0, 0.5, 0.5);
    }

    /**
     * End-rod sparks at the arrival block.
     */
    public static void createPostTeleportEffect(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                20, 0.5, 1.0, 0.5, 0.1);
    }

    /**
     * Both bursts, doubled, at the departure block of an emergency teleport.
     */
    public static void createEmergencyTeleportEffect(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                100, 0.5, 1.0, 0.5, 1.0);
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                40, 0.5, 1.0, 0.5, 0.2);
    }
}
