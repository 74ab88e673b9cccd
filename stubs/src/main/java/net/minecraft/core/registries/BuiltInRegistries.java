package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in for Minecraft's built-in registries: air and every item the mod names, and its two effects. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        // Only these entries exist here, so a lookup of any other vanilla item or effect finds
        // nothing, unlike Minecraft's full registries.
        ITEM.register(Identifier.withDefaultNamespace("air"), Items.AIR);
        ITEM.register(Identifier.withDefaultNamespace("diamond"), Items.DIAMOND);
        ITEM.register(Identifier.withDefaultNamespace("ender_pearl"), Items.ENDER_PEARL);
        ITEM.register(Identifier.withDefaultNamespace("gold_ingot"), Items.GOLD_INGOT);
        ITEM.register(Identifier.withDefaultNamespace("amethyst_shard"), Items.AMETHYST_SHARD);
        ITEM.register(Identifier.withDefaultNamespace("lapis_lazuli"), Items.LAPIS_LAZULI);
        ITEM.register(Identifier.withDefaultNamespace("emerald"), Items.EMERALD);
        MOB_EFFECT.register(Identifier.withDefaultNamespace("weakness"), MobEffects.WEAKNESS.value());
        MOB_EFFECT.register(Identifier.withDefaultNamespace("slowness"), MobEffects.SLOWNESS.value());
    }

    private BuiltInRegistries() {
    }
}
