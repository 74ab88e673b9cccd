package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

/** Stand-in for Minecraft's command source: the player who typed the command. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return player.server;
    }

    public PermissionSet permissions() {
        return player.permissions();
    }

    /** With broadcastToAdmins, other online operators also see "[NAME: text]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Feedback always reaches the player, while the game skips it when the sendCommandFeedback
        // game rule is off.
        Component text = message.get();
        player.sendSystemMessage(text);
        if (broadcastToAdmins) {
            for (ServerPlayer other : getServer().getPlayerList().getPlayers()) {
                if (other != player && other.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                    other.sendSystemMessage(Component.literal("[" + player.getName().getString() + ": " + text.getString() + "]"));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        // Sends the message unstyled, while the game colours failure messages red.
        player.sendSystemMessage(message);
    }
}
