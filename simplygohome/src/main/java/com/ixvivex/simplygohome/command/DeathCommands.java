/*
 * Player commands built around a recorded death location: teleport back to it after a delay, show
 * the death cooldown, spend inventory items to shorten that cooldown, and clear the location.
 * DeathLocationManager holds the location per player UUID. CooldownManager tracks the cooldown
 * under the fixed DEATH_HOME_NAME key in every call here. handleGoDeath starts the cooldown inside
 * the delayed teleport callback, so it begins when the teleport runs, not when the command is
 * typed. handleAccelerateDeath checks and removes items from the inventory before shortening the
 * cooldown.
 */
package com.ixvivex.simplygohome.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.acceleration.AccelerationManager;
import com.ixvivex.simplygohome.acceleration.AccelerationRecipe;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.DeathLocationManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;
import com.ixvivex.simplygohome.util.DimensionRules;

import java.util.Collections;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DeathCommands {
    /**
     * Key passed to every CooldownManager call in this class, so all four handlers read and write
     * the same death cooldown entry.
     */
    public static final String DEATH_HOME_NAME = "__death_location__";

    /**
     * The requires(cs -> true) checks let any source see these commands; each handler calls
     * getPlayerOrException, so a non-player source gets a command error instead.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /godeath - Teleport to death location (with cooldown and dimension/config checks)
        dispatcher.register(
            Commands.literal("godeath")
                .requires(cs -> true)
                .executes(DeathCommands::handleGoDeath)
        );

        // Register /deathcooldown - Show death teleport cooldown
        dispatcher.register(
            Commands.literal("deathcooldown")
                .requires(cs -> true)
                .executes(DeathCommands::handleDeathCooldown)
        );

        // Register /acceleratedeath <recipeId> - Accelerate death cooldown
        dispatcher.register(
            Commands.literal("acceleratedeath")
                .requires(cs -> true)
                .then(Commands.argument("recipeId", StringArgumentType.word())
                    .executes(DeathCommands::handleAccelerateDeath))
        );

        // Register /cleardeath - Remove death location
        dispatcher.register(
            Commands.literal("cleardeath")
                .requires(cs -> true)
                .executes(DeathCommands::handleClearDeath)
        );
    }

    /**
     * Checks run in this order, and each failure returns 0 before anything changes: config flag,
     * recorded location, cooldown, dimension rules, and whether the target level exists. Only then
     * is the delayed teleport scheduled.
     */
    private static int handleGoDeath(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        DeathLocationManager deathMgr = DeathLocationManager.get();

        // Check if death teleport is enabled via config
        if (!Config.enableDeathTeleport.get()) {
            ctx.getSource().sendFailure(
                Component.literal("Death teleport is disabled by the server.").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Check if player has death location
        if (!deathMgr.hasDeathLocation(player.getUUID())) {
            ctx.getSource().sendFailure(
                Component.literal("You don't have a recorded death location!").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // Check cooldown
        if (cooldownMgr.isOnCooldown(player.getUUID(), DEATH_HOME_NAME)) {
            // Shows the remaining time, then a hint pointing to /acceleratedeath as the way to
            // shorten it.
            long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), DEATH_HOME_NAME);
            cooldownMgr.sendCooldownMessage(player, "death location", remainingTicks);
            ctx.getSource().sendSuccess(
                () -> Component.literal("Use /acceleratedeath <recipe> to reduce cooldown")
                    .withStyle(ChatFormatting.YELLOW),
                false
            );
            return 0;
        }

        HomeLocation deathLoc = deathMgr.getDeathLocation(player.getUUID());

        // Check if teleport to this dimension is allowed
        if (!DimensionRules.canDeathTeleportFrom(player.level(), deathLoc)) {
            // canDeathTeleportFrom rejected the move; canDeathTeleportTo is checked again only to
            // choose the message: an End-specific one if the destination itself is refused,
            // otherwise the generic cross-dimension message.
            String message;
            if (!DimensionRules.canDeathTeleportTo(deathLoc)) {
                message = "Death teleport to The End is disabled by the server.";
            } else {
                message = DimensionRules.crossDimensionBlockedMessage();
            }
            ctx.getSource().sendFailure(
                Component.literal(message).withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Get the target level
        ServerLevel targetLevel = ctx.getSource().getServer().getLevel(deathLoc.levelKey());
        // getLevel gives null when the stored dimension key does not match a level on this server,
        // for example a dimension that is no longer loaded.
        if (targetLevel == null) {
            ctx.getSource().sendFailure(
                Component.literal("Invalid death location (world may not exist)").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Start teleport delay
        boolean started = TeleportDelayManager.getInstance().startTeleport(
            player,
            "death-location",
            () -> {
                // After delay, perform the actual teleport
                player.teleportTo(
                    targetLevel,
                    deathLoc.blockPos().getX() + 0.5,
                    deathLoc.blockPos().getY(),
                    deathLoc.blockPos().getZ() + 0.5,
                    Collections.emptySet(),
                    deathLoc.yaw(),
                    deathLoc.pitch(),
                    false
                );
                // Start cooldown after successful teleport
                cooldownMgr.startCooldown(player.getUUID(), DEATH_HOME_NAME);
                // Runs inside the delayed callback after teleportTo, which places the player at
                // the block centre (X and Z plus 0.5) with the saved yaw and pitch, and after the
                // death cooldown has been started.
                player.sendSystemMessage(Component.literal("Teleported to your death location!").withStyle(ChatFormatting.GREEN));
            }
        );

        // A false result from startTeleport is passed on as 0, and no extra message is sent here.
        if (!started) {
            return 0;
        }

        // A result of 1 means only that the delayed teleport was scheduled; the move, the cooldown
        // and the confirmation happen later in the callback.
        return 1; // Teleport runs after the delay
    }

    /**
     * Purely informational and always returns 1, even when no death location is recorded.
     */
    private static int handleDeathCooldown(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        DeathLocationManager deathMgr = DeathLocationManager.get();

        if (!deathMgr.hasDeathLocation(player.getUUID())) {
            ctx.getSource().sendSuccess(
                () -> Component.literal("You don't have a recorded death location").withStyle(ChatFormatting.YELLOW),
                false
            );
            return 1;
        }

        CooldownManager cooldownMgr = CooldownManager.getInstance();
        if (cooldownMgr.isOnCooldown(player.getUUID(), DEATH_HOME_NAME)) {
            long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), DEATH_HOME_NAME);
            String timeStr = cooldownMgr.formatTime(remainingTicks);
            ctx.getSource().sendSuccess(
                () -> Component.literal("Death teleport cooldown: " + timeStr).withStyle(ChatFormatting.YELLOW),
                false
            );
        } else {
            ctx.getSource().sendSuccess(
                () -> Component.literal("Death teleport is ready!").withStyle(ChatFormatting.GREEN),
                false
            );
        }

        return 1;
    }

    /**
     * Requires both the acceleration system and death teleport to be enabled, and an active death
     * cooldown, before it looks up the recipe. It does not check for a recorded death location.
     */
    private static int handleAccelerateDeath(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String recipeId = StringArgumentType.getString(ctx, "recipeId");

        // Check if acceleration system is enabled
        if (!Config.enableAcceleration.get()) {
            ctx.getSource().sendFailure(
                Component.literal("Acceleration system is disabled by the server.").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Check if death teleport is enabled
        if (!Config.enableDeathTeleport.get()) {
            ctx.getSource().sendFailure(
                Component.literal("Death teleport is disabled by the server.").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        DeathLocationManager.get();

        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // Check if on cooldown
        if (!cooldownMgr.isOnCooldown(player.getUUID(), DEATH_HOME_NAME)) {
            ctx.getSource().sendFailure(
                Component.literal("You are not on death teleport cooldown").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Get the recipe
        AccelerationManager accelMgr = AccelerationManager.getInstance();
        // The recipe id is matched case-insensitively, and the first match in the manager's list
        // wins.
        AccelerationRecipe recipe = accelMgr.getRecipes().stream()
            .filter(r -> r.getId().equalsIgnoreCase(recipeId))
            .findFirst()
            .orElse(null);

        if (recipe == null) {
            ctx.getSource().sendFailure(
                Component.literal("Unknown recipe: " + recipeId).withStyle(ChatFormatting.RED)
            );
            ctx.getSource().sendSuccess(
                () -> Component.literal("Use /listaccelerations to see available recipes").withStyle(ChatFormatting.YELLOW),
                false
            );
            return 0;
        }

        // Calculate required items
        long remainingBefore = cooldownMgr.getRemainingTicks(player.getUUID(), DEATH_HOME_NAME);
        // Converts the configured seconds to ticks at 20 per second, using a long multiply; for
        // example, 600 s gives 12000 ticks.
        long totalCooldown = Config.deathTeleportCooldownSeconds.get() * 20L;
        int required = accelMgr.calculateRequiredItems(recipe, remainingBefore, totalCooldown);

        Item material = recipe.getItem();
        int playerHas = countItems(player, material);

        // This check guarantees removeItems below can take the full required amount, because both
        // methods scan the same slots with the same item test.
        if (playerHas < required) {
            ctx.getSource().sendFailure(
                Component.literal("Not enough items! Need " + required + " " +
                    recipe.getDisplayName() + " (you have " + playerHas + ")")
                    .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // Remove items and accelerate
        removeItems(player, material, required);
        // Items are removed first and the cooldown is shortened afterwards; both happen in the
        // same call with no check in between.
        cooldownMgr.accelerateCooldownByPercentage(
            player.getUUID(),
            DEATH_HOME_NAME,
            recipe.getReductionPercentage()
        );

        long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), DEATH_HOME_NAME);
        // The reduction is measured from the before and after readings instead of being computed
        // from the percentage. Example: 6000 ticks before and 3000 after reports 3000 ticks (150
        // s) reduced.
        long ticksReduced = remainingBefore - remainingTicks;
        String reducedStr = cooldownMgr.formatTime(ticksReduced);
        ctx.getSource().sendSuccess(
            () -> Component.literal("Cooldown reduced by " + reducedStr + "!")
                .withStyle(ChatFormatting.GREEN),
            false
        );

        // A remaining time of zero or less means the cooldown has ended, so the ready message is
        // shown instead of a remaining time.
        if (remainingTicks > 0) {
            String remainingStr = cooldownMgr.formatTime(remainingTicks);
            ctx.getSource().sendSuccess(
                () -> Component.literal("Remaining cooldown: " + remainingStr)
                    .withStyle(ChatFormatting.YELLOW),
                false
            );
        } else {
            ctx.getSource().sendSuccess(
                () -> Component.literal("Death teleport is now ready!").withStyle(ChatFormatting.GREEN),
                false
            );
        }

        return 1;
    }

    /**
     * Removes only the stored location; any running death cooldown under DEATH_HOME_NAME is left
     * as it is.
     */
    private static int handleClearDeath(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        DeathLocationManager deathMgr = DeathLocationManager.get();

        if (!deathMgr.hasDeathLocation(player.getUUID())) {
            ctx.getSource().sendFailure(
                Component.literal("You don't have a recorded death location").withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        deathMgr.clearDeathLocation(player.getUUID());

        ctx.getSource().sendSuccess(
            () -> Component.literal("Death location cleared!").withStyle(ChatFormatting.GREEN),
            false
        );

        return 1;
    }

    /**
     * Sums stack counts over every inventory slot whose item is the same Item instance as
     * material. Example: stacks of 64 and 10 give 74.
     */
    private static int countItems(ServerPlayer player, Item material) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == material) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Shrinks matching stacks in place, in slot order, and stops once the amount is met. Example:
     * removing 70 from stacks of 64 then 10 empties the first stack and leaves 4 in the second. If
     * fewer items exist than requested, the shortfall is silently ignored.
     */
    private static void removeItems(ServerPlayer player, Item material, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == material) {
                int toRemove = Math.min(remaining, stack.getCount());
                stack.shrink(toRemove);
                remaining -= toRemove;
            }
        }
    }
}
