package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's draw-state collector (no renderer): records the text drawn, in order,
 * and each image, looked up as the class-path resource assets/NAMESPACE/PATH. Colours are ARGB: as in
 * the game, text whose colour has a zero alpha byte is not drawn.
 */
public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() {
        return drawn;
    }

    public void text(Font font, Component text, int x, int y, int color) {
        if (color >>> 24 != 0) {
            drawn.add(text.getString());
        }
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        boolean found = GuiGraphicsExtractor.class.getClassLoader().getResource(path) != null;
        drawn.add((found ? "[image " : "[missing image ") + texture + "]");
    }
}
