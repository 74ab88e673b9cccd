/*
 * Shows a guide panel once, over the inventory, with a picture and a button that opens the home
 * menu. Whether the guide was seen is kept two ways: a static flag for the running session and a
 * marker file in the game directory's config folder. shouldShow checks both, and markShown sets
 * both, whether the player presses the button or closes the screen. The button passes the
 * inventory screen on to HomeMenuScreen, and closing returns to that inventory screen.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.IxviVex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class InventoryGuideScreen extends Screen {
    private static final Identifier GUIDE_IMAGE = Identifier.fromNamespaceAndPath("ixvivex", "textures/gui/inventory_guide.png");
    /**
     * Static, so it outlives this screen instance and hides the guide for the rest of the session
     * even if writing the marker file fails.
     */
    private static boolean seenThisSession;
    /**
     * The screen to return to on close; it is also handed to HomeMenuScreen.
     */
    private final Screen inventory;

    public InventoryGuideScreen(Screen inventory) {
        super(Component.literal("TP Home guide"));
        this.inventory = inventory;
    }

    private static Path marker(Minecraft client) {
        // Only whether this file exists is checked; its contents are never read.
        return client.gameDirectory.toPath().resolve("config/ixvivex-inventory-guide.seen");
    }

    public static boolean shouldShow(Minecraft client) {
        return !seenThisSession && !Files.exists(marker(client));
    }

    private void markShown() {
        seenThisSession = true;
        try {
            Path path = marker(minecraft);
            // Creates the config folder on a fresh game directory so the write does not fail for
            // want of a parent.
            Files.createDirectories(path.getParent());
            Files.writeString(path, "shown");
        } catch (IOException e) {
            IxviVex.LOGGER.warn("Could not save the TP Home inventory guide state", e);
        }
    }

    @Override
    protected void init() {
        // The panel is at most 340x174 and shrinks to leave 8 pixels on each side and 6 above and
        // below. For example, a width of 300 gives w 284 and x 8. The button is inset 16 pixels
        // and sits 27 pixels above the panel's bottom edge.
        int w = Math.min(340, width - 16);
        int x = (width - w) / 2;
        int h = Math.min(174, height - 12);
        int y = (height - h) / 2;

        addRenderableWidget(Button.builder(Component.literal("Open TP Home"), button -> {
            markShown();
            minecraft.gui.setScreen(new HomeMenuScreen(inventory));
        }).bounds(x + 16, y + h - 27, w - 32, 20).build());
    }

    @Override
    public void onClose() {
        markShown();
        minecraft.gui.setScreen(inventory);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Same formula as init, so the button drawn by super lands inside this frame.
        int w = Math.min(340, width - 16);
        int x = (width - w) / 2;
        int h = Math.min(174, height - 12);
        int y = (height - h) / 2;

        graphics.fill(0, 0, width, height, 0xB0000000);
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF55C7AE);
        graphics.fill(x, y, x + w, y + h, 0xFF17232A);
        graphics.fill(x, y, x + 4, y + h, 0xFF55C7AE);

        graphics.text(font, Component.literal("TP HOME"), x + 16, y + 10, 0xFFFFFFFF);
        graphics.text(font, Component.literal("Press E for your inventory"), x + 16, y + 24, 0xFFAAC4C5);
        // The picture keeps a 4:1 ratio and is at most 300 wide, so w 340 gives 300x75. UVs 0 to 1
        // map the whole texture, and the fill above leaves a 1-pixel border around it.
        int photoWidth = Math.min(300, w - 32);
        int photoHeight = photoWidth / 4;
        int photoX = x + (w - photoWidth) / 2;
        graphics.fill(photoX - 1, y + 38, photoX + photoWidth + 1, y + 40 + photoHeight, 0xFF55C7AE);
        graphics.blit(GUIDE_IMAGE, photoX, y + 39, photoX + photoWidth, y + 39 + photoHeight, 0.0f, 1.0f, 0.0f, 1.0f);
        graphics.text(font, Component.literal("TP Home is on the left."), x + 16, y + 45 + photoHeight, 0xFFFFFFFF);
        graphics.text(font, Component.literal("Recipe book reopens anytime."), x + 16, y + 58 + photoHeight, 0xFFAAC4C5);

        // Called last, so the button is drawn on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
