package net.minecraft;

/** Stand-in for Minecraft's chat formatting codes: each one's text is its section-sign code. */
public enum ChatFormatting {
    DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), DARK_PURPLE('5'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
