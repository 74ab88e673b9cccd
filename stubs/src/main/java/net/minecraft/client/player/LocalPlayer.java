package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

/** Stand-in for the client's own player: the same name, level and inventory as its server player. */
public class LocalPlayer {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(ServerPlayer serverPlayer, ClientPacketListener connection) {
        this.serverPlayer = serverPlayer;
        this.connection = connection;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public Component getName() {
        return serverPlayer.getName();
    }

    public Level level() {
        return serverPlayer.level();
    }

    /**
     * Returns the server player's own inventory, while in the game the client keeps a separate
     * copy synced by packets.
     */
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    public void sendSystemMessage(Component message) {
        serverPlayer.sendSystemMessage(message);
    }
}
