package net.minecraft.client.gui;

/** Stand-in for Minecraft's font: no glyphs, text is only recorded. */
public class Font {
}
