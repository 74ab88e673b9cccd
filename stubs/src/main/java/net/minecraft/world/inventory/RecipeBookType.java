package net.minecraft.world.inventory;

/** Stand-in for Minecraft's recipe book kinds: the crafting book the mod closes. */
public enum RecipeBookType {
    CRAFTING
}
