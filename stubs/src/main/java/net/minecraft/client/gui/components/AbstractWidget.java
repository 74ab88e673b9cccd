package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget (nothing is drawn, so bounds are not kept): a label and whether it can be used. */
public abstract class AbstractWidget {
    public boolean active = true;
    protected final Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
