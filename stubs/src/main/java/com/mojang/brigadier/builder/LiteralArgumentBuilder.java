package com.mojang.brigadier.builder;

/** Stand-in for Brigadier (not served by any registry): a node matched by its exact name. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    protected LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public Object parse(String word) {
        return word;
    }
}
