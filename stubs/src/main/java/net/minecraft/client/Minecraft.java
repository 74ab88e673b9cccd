package net.minecraft.client;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

/**
 * Stand-in for Minecraft's client (no window or renderer): the local player, the open screen,
 * the connection, the game directory, the user and a task queue.
 */
public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public LocalPlayer player;
    private final User user;
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** One client tick: the open screen, then the end-of-tick callbacks. */
    public void tick() {
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
