package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.RecipeBookType;

/** Stand-in for Minecraft's inventory screen: draws only whether the crafting recipe book is open. */
public class InventoryScreen extends Screen {
    private final LocalPlayer player;

    public InventoryScreen(LocalPlayer player) {
        super(Component.literal("Inventory"));
        this.player = player;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Records one line of text; the game's screen draws slots, items and the recipe book.
        boolean open = player.getRecipeBook().isOpen(RecipeBookType.CRAFTING);
        graphics.text(font, Component.literal("Crafting recipe book: " + (open ? "open" : "closed")), 0, 0, 0xFFFFFFFF);
    }
}
