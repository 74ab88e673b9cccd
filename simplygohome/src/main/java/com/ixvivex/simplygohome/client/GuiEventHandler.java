/*
 * Hooks the client's inventory screen in three ways. Before it initialises, the crafting recipe
 * book is closed. After it initialises, a TP Home button is added on the left edge that opens
 * HomeMenuScreen with the inventory as the screen passed to it. At the end of each client tick, an
 * open inventory is replaced by InventoryGuideScreen whenever that screen's shouldShow check
 * passes.
 */
package com.ixvivex.simplygohome.client;

import com.ixvivex.simplygohome.IxviVex;
import com.ixvivex.simplygohome.client.gui.HomeMenuScreen;
import com.ixvivex.simplygohome.client.gui.InventoryGuideScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.RecipeBookType;

public final class GuiEventHandler {
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;

    private GuiEventHandler() {
    }

    public static void register() {
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof InventoryScreen && client.player != null) {
                // Done in BEFORE_INIT so the inventory lays itself out with the recipe book
                // already closed.
                client.player.getRecipeBook().setOpen(RecipeBookType.CRAFTING, false);
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof InventoryScreen) {
                int x = 10; // Left side
                // Example: a scaled screen height of 240 puts the 20-high button at y 110, centred
                // on the middle line at 120.
                int y = screen.height / 2 - 10; // Middle height

                Button homeButton = Button.builder(Component.literal("TP Home"), button -> {
                    client.gui.setScreen(new HomeMenuScreen(screen));
                })
                .bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build();

                // Added through Fabric's widget list because the screen's own widget-adding method
                // is not public.
                Screens.getWidgets(screen).add(homeButton);
                IxviVex.LOGGER.debug("Added TP Home button to inventory screen");
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Screen currentScreen = client.gui.screen();
            if (currentScreen instanceof InventoryScreen inventory
                    && InventoryGuideScreen.shouldShow(client)) {
                // This runs on every tick while an inventory screen is open, so shouldShow alone
                // decides when and how often the guide replaces it.
                client.gui.setScreen(new InventoryGuideScreen(inventory));
            }
        });
    }
}
