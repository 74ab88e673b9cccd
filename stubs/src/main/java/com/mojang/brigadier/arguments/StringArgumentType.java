package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier (not served by any registry): a single word of 0-9 A-Z a-z _ - . + only. */
public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    /**
     * Only word mode exists here; Brigadier also offers string() and greedyString().
     */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        int end = 0;
        while (end < word.length() && (word.charAt(end) < 128 && Character.isLetterOrDigit(word.charAt(end))
                || "_-.+".indexOf(word.charAt(end)) >= 0)) {
            end++;
        }
        if (end < word.length()) {
            throw new CommandSyntaxException("Trailing input '" + word.substring(end) + "' after '" + word.substring(0, end)
                    + "': a word takes only 0-9 A-Z a-z _ - . +");
        }
        return word;
    }
}
