package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier (not served by any registry): a small working command tree. Input is split
 * into words; at each node a literal child that matches the word is taken before argument children,
 * and a child whose requirement fails is as if absent.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A literal registered twice is merged: children are joined and a later command replaces the earlier. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < words.length; i++) {
            ArgumentBuilder<S, ?> next = node.literalChild(words[i], source);
            CommandSyntaxException argumentError = null;
            for (int c = 0; next == null && c < node.getChildren().size(); c++) {
                ArgumentBuilder<S, ?> child = node.getChildren().get(c);
                if (child.isLiteral() || !child.canUse(source)) {
                    continue;
                }
                try {
                    context.put(child.getName(), child.parse(words[i]));
                    next = child;
                } catch (CommandSyntaxException e) {
                    argumentError = argumentError == null ? e : argumentError;
                }
            }
            if (next == null) {
                if (argumentError != null) {
                    throw argumentError;
                }
                throw new CommandSyntaxException(i == 0 ? "Unknown command: /" + words[0]
                        : "Unexpected '" + words[i] + "' in: /" + input.trim());
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: /" + input.trim());
        }
        return node.getCommand().run(context);
    }
}
