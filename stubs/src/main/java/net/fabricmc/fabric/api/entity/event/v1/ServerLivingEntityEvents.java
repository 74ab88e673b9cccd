package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Fabric API's living-entity events. */
public final class ServerLivingEntityEvents {
    /**
     * Only AFTER_DEATH exists here; Fabric API also offers ALLOW_DEATH and damage events.
     */
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) ->
            listeners.forEach(l -> l.afterDeath(entity, source)));

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
