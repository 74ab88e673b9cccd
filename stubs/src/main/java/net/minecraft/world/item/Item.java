package net.minecraft.world.item;

/** Stand-in for Minecraft's item type: one shared instance per item, named by the item registry. */
public class Item {
}
