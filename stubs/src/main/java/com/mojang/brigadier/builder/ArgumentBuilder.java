package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for Brigadier (not served by any registry): a command node and its builder in one. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        for (ArgumentBuilder<S, ?> existing : children) {
            // Merges on equal name and kind; Brigadier merges by name alone, so a same-named
            // literal and argument stay apart here.
            if (existing.name.equals(child.name) && existing.isLiteral() == child.isLiteral()) {
                if (child.command != null) {
                    existing.command = child.command;
                }
                child.children.forEach(existing::then);
                return getThis();
            }
        }
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public abstract boolean isLiteral();

    /** The parsed value of this node for one word of input. */
    public abstract Object parse(String word) throws CommandSyntaxException;

    /** The usable literal child named exactly as the word, or null. */
    public ArgumentBuilder<S, ?> literalChild(String word, S source) {
        for (ArgumentBuilder<S, ?> child : children) {
            // A literal failing its requirement falls through to argument children, unlike
            // Brigadier.
            if (child.isLiteral() && child.name.equals(word) && child.canUse(source)) {
                return child;
            }
        }
        return null;
    }
}
