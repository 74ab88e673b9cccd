/*
 * Registers two admin commands that only sources with the gamemaster command permission can use.
 * /setcooldown writes one of four timing values into Config and saves the spec. /setacceleration
 * reads its arguments and replies with a notice without changing anything. Each literal branch of
 * /setcooldown passes a fixed type string to setCooldown, which picks the matching Config entry
 * with a switch.
 */
package com.ixvivex.simplygohome.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.ixvivex.simplygohome.Config;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

/**
 * Admin-only commands for managing mod configuration.
 * These commands directly modify the mod's configuration values and save them.
 * Requires the gamemaster command permission to execute.
 */
public class AdminCommands {

    /**
     * Brigadier checks the seconds ranges before any handler runs: 0 to 86400 (one day) for the
     * three cooldowns and 0 to 60 for the delay, so setCooldown never sees a negative or
     * out-of-range value.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /setcooldown <type> <seconds> - Admin only
        dispatcher.register(
            Commands.literal("setcooldown")
                .requires(AdminCommands::hasAdminPermission)
                .then(Commands.literal("home")
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(ctx -> setCooldown(ctx, "home"))))
                .then(Commands.literal("player")
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(ctx -> setCooldown(ctx, "player"))))
                .then(Commands.literal("death")
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(ctx -> setCooldown(ctx, "death"))))
                .then(Commands.literal("delay")
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 60))
                        .executes(ctx -> setCooldown(ctx, "delay"))))
        );

        // Register /setacceleration <material> <percentage> - Admin only
        // For now, shows that per-recipe config isn't implemented
        dispatcher.register(
            Commands.literal("setacceleration")
                .requires(AdminCommands::hasAdminPermission)
                .then(Commands.argument("material", StringArgumentType.word())
                    .then(Commands.argument("percentage", DoubleArgumentType.doubleArg(0.0, 1.0))
                        .executes(AdminCommands::setAcceleration)))
        );
    }

    /**
     * Used as the requires predicate on both command roots, so sources without gamemaster
     * permission can neither see nor run either command.
     */
    private static boolean hasAdminPermission(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Returns 1 after the value is set and saved, and 0 for an unknown type or any exception.
     * Example: /setcooldown death 300 sets deathTeleportCooldownSeconds to 300, reports "Death
     * teleport cooldown set to 300 seconds" and saves.
     */
    private static int setCooldown(CommandContext<CommandSourceStack> ctx, String type) {
        CommandSourceStack source = ctx.getSource();
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");

        // The value is set before SPEC.save() runs, so if saving throws, the in-memory value has
        // already changed while the command still reports failure with the exception text.
        try {
            // Directly update the Config values
            switch (type) {
                case "home":
                    Config.defaultCooldownSeconds.set(seconds);
                    // The true flag lets the server relay the success message to other operators
                    // and the log as well as to the sender.
                    source.sendSuccess(() -> Component.literal("Home cooldown set to " + seconds + " seconds")
                        .withStyle(ChatFormatting.GREEN), true);
                    break;
                case "player":
                    Config.playerTeleportCooldownSeconds.set(seconds);
                    source.sendSuccess(() -> Component.literal("Player teleport cooldown set to " + seconds + " seconds")
                        .withStyle(ChatFormatting.GREEN), true);
                    break;
                case "death":
                    Config.deathTeleportCooldownSeconds.set(seconds);
                    source.sendSuccess(() -> Component.literal("Death teleport cooldown set to " + seconds + " seconds")
                        .withStyle(ChatFormatting.GREEN), true);
                    break;
                case "delay":
                    Config.teleportDelaySeconds.set(seconds);
                    source.sendSuccess(() -> Component.literal("Teleport delay set to " + seconds + " seconds")
                        .withStyle(ChatFormatting.GREEN), true);
                    break;
                // Only reached for a type string other than the four literals registered above.
                default:
                    source.sendFailure(Component.literal("Unknown cooldown type: " + type)
                        .withStyle(ChatFormatting.RED));
                    return 0;
            }

            // Persist the new config values
            Config.SPEC.save();

            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to set cooldown: " + e.getMessage())
                .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Reads both arguments and discards them, sends a yellow notice and always returns 0; the 0.0
     * to 1.0 percentage range is still enforced by the parser.
     */
    private static int setAcceleration(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StringArgumentType.getString(ctx, "material");
        DoubleArgumentType.getDouble(ctx, "percentage");

        // Per-recipe acceleration percentage is not currently configurable
        source.sendFailure(Component.literal("Setting per-recipe acceleration percentage is not yet fully implemented. " +
            "Currently all recipes use 50% reduction. " +
            "To change this, modify the defaultPercentage value in AccelerationManager.java")
            .withStyle(ChatFormatting.YELLOW));

        return 0;
    }
}
