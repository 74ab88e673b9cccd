package net.minecraft.world.item;

/** Stand-in for Minecraft's item constants: air and every item the mod names. */
public final class Items {
    public static final Item AIR = new Item();
    public static final Item DIAMOND = new Item();
    public static final Item ENDER_PEARL = new Item();
    public static final Item GOLD_INGOT = new Item();
    public static final Item AMETHYST_SHARD = new Item();
    public static final Item LAPIS_LAZULI = new Item();
    public static final Item EMERALD = new Item();

    private Items() {
    }
}
