package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier (not served by any registry): a decimal number within bounds. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // Also accepts 1e3, 2d or Infinity, which Brigadier's reader, taking only digits, '.'
            // and '-', rejects.
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, got '" + word + "'");
        }
        if (!(value >= minimum && value <= maximum)) {
            throw new CommandSyntaxException("Value " + word + " is out of range: it must be from " + minimum + " to " + maximum);
        }
        return value;
    }
}
