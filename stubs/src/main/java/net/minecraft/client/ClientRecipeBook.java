package net.minecraft.client;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.inventory.RecipeBookType;

/** Stand-in for Minecraft's client recipe book: which books are open; crafting starts open. */
public class ClientRecipeBook {
    private final Set<RecipeBookType> open = EnumSet.of(RecipeBookType.CRAFTING);

    public void setOpen(RecipeBookType type, boolean isOpen) {
        if (isOpen) {
            open.add(type);
        } else {
            open.remove(type);
        }
    }

    public boolean isOpen(RecipeBookType type) {
        return open.contains(type);
    }
}
