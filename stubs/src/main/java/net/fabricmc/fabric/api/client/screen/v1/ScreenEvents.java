/*
 * Only init events here; Fabric API also offers per-screen events such as remove and render.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric API's screen events, fired around every screen's init. */
public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, width, height) ->
            listeners.forEach(l -> l.beforeInit(client, screen, width, height)));
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) ->
            listeners.forEach(l -> l.afterInit(client, screen, width, height)));

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
