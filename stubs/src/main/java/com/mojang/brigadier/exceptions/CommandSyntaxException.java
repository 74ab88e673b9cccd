package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier (not served by any registry): a command that cannot be parsed or run; the player sees the message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
