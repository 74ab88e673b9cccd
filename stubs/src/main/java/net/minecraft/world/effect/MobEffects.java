package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft's effect constants: the two the mod applies. */
public final class MobEffects {
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect());

    private MobEffects() {
    }
}
