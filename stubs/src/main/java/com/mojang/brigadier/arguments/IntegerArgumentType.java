package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier (not served by any registry): a whole number within bounds. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            // Also accepts a leading '+' and non-ASCII digits, which Brigadier's reader, taking
            // only 0-9, '.' and '-', rejects.
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a whole number, got '" + word + "'");
        }
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException("Value " + value + " is out of range: it must be from " + minimum
                    + (maximum == Integer.MAX_VALUE ? " up" : " to " + maximum));
        }
        return value;
    }
}
