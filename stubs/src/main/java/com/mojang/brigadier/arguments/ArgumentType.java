package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier (not served by any registry): reads one word of input as a value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
