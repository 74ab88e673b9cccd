/*
 * Registers the mod's chat commands with Brigadier and implements each handler as a static method.
 * A handler reads its arguments from the command context and delegates to shared singletons such
 * as HomeStorage, CooldownManager, TeleportDelayManager, AccelerationManager,
 * EmergencyTeleportHandler and PlayerTeleportManager. It then turns their results into coloured
 * chat feedback. Player commands are open to every source, while the limit, cooldown, feature,
 * End-rule and reset commands are gated by hasAdminPermission. Admin setters write to Config,
 * persist it with IxviVex.saveConfig and, in several cases, push it to connected clients with
 * syncSettingsToAllPlayers. Handlers return 1 on success and 0 on failure, except the custom-limit
 * count, view and clearrange handlers, which return a count.
 */
package com.ixvivex.simplygohome.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.IxviVex;
import com.ixvivex.simplygohome.acceleration.AccelerationManager;
import com.ixvivex.simplygohome.acceleration.AccelerationRecipe;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.data.HomeStorage;
import com.ixvivex.simplygohome.emergency.EmergencyTeleportHandler;
import com.ixvivex.simplygohome.network.FabricNetwork;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownPacket;
import com.ixvivex.simplygohome.playerteleport.PlayerTeleportManager;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;
import com.ixvivex.simplygohome.util.DimensionRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public class HomeCommands {

    /**
     * Builds one literal tree per command and registers it on the dispatcher. A requires predicate
     * of cs -> true leaves a command usable by every source, including the console, so handlers
     * that need a player call getPlayerOrException and fail with a CommandSyntaxException when run
     * without one. Numeric bounds such as integer(1, 100) are enforced by Brigadier's parser
     * before a handler runs, so handlers never see values outside those ranges.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The sethome tree is built in a local and then registered. StringArgumentType.word()
        // accepts a single unquoted word, so home names passed to every home command here cannot
        // contain spaces.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sethome")
                .requires(cs -> true)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(HomeCommands::setHome));
        dispatcher.register(root);

        dispatcher.register(Commands.literal("deletehome")
                .requires(cs -> true) // Public
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(HomeCommands::deleteHome)));

        dispatcher.register(Commands.literal("gohome")
                .requires(cs -> true) // Public
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(HomeCommands::goHome)));

        dispatcher.register(Commands.literal("homelist")
                .requires(cs -> true) // Public
                .executes(HomeCommands::homeList));

        // Three branches share the limit argument, which ranges from 1 to 100. The literals admins
        // and regulars set role defaults, and any other word is taken as a player name. Brigadier
        // prefers a matching literal over an argument node, so a player literally named admins or
        // regulars cannot be targeted through the player branch.
        dispatcher.register(Commands.literal("sethomelimit")
                .requires(HomeCommands::hasAdminPermission)
                .then(Commands.argument("limit", IntegerArgumentType.integer(1, 100))
                        .then(Commands.literal("admins").executes(HomeCommands::setLimitAdmins))
                        .then(Commands.literal("regulars").executes(HomeCommands::setLimitRegulars))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(HomeCommands::setLimitPlayer))));

        // Offers four subcommands over the per-player limit map. count, view and clearrange
        // address entries by their 1-based position in the map's iteration order, while clear
        // addresses one online player by name.
        dispatcher.register(Commands.literal("listcustomlimits")
                .requires(HomeCommands::hasAdminPermission)
                .then(Commands.literal("count").executes(HomeCommands::countCustomLimits))
                .then(Commands.literal("view")
                        .then(Commands.argument("start", IntegerArgumentType.integer(1))
                                .then(Commands.argument("end", IntegerArgumentType.integer(1))
                                        .executes(HomeCommands::viewCustomLimits))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(HomeCommands::clearCustomLimit)))
                .then(Commands.literal("clearrange")
                        .then(Commands.argument("start", IntegerArgumentType.integer(1))
                                .then(Commands.argument("end", IntegerArgumentType.integer(1))
                                        .executes(HomeCommands::clearCustomLimitRange)))));

        // EntityArgument.player() resolves exactly one online player from a name or selector, so a
        // request can only target someone connected when the command runs.
        dispatcher.register(Commands.literal("tpa")
                .requires(cs -> true) // Public
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(HomeCommands::tpa)));

        // tpaccept, tpdeny and tpacooldown take no arguments; they act on the caller's own pending
        // request or cooldown.
        dispatcher.register(Commands.literal("tpaccept")
                .requires(cs -> true) // Public
                .executes(HomeCommands::tpaccept));

        dispatcher.register(Commands.literal("tpdeny")
                .requires(cs -> true) // Public
                .executes(HomeCommands::tpdeny));

        dispatcher.register(Commands.literal("tpacooldown")
                .requires(cs -> true) // Public
                .executes(HomeCommands::tpaCooldown));

        // Player Teleport Acceleration commands
        dispatcher.register(Commands.literal("acceleratetpa")
                .requires(cs -> true) // Public
                .then(Commands.argument("recipeId", StringArgumentType.word())
                        .executes(HomeCommands::accelerateTpa)));

        dispatcher.register(Commands.literal("listptpaccelerations")
                .requires(cs -> true) // Public
                .executes(HomeCommands::listPtpAccelerations));

        // Reports only the per-home cooldown for the named home; the TPA cooldown is shown by
        // tpacooldown instead.
        dispatcher.register(Commands.literal("cooldowninfo")
                .requires(cs -> true) // Public
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(HomeCommands::cooldownInfo)));

        // Acceleration commands
        dispatcher.register(Commands.literal("acceleratehome")
                .requires(cs -> true) // Public
                .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("recipeId", StringArgumentType.word())
                                .executes(HomeCommands::accelerateHome))));

        dispatcher.register(Commands.literal("listaccelerations")
                .requires(cs -> true) // Public
                .executes(HomeCommands::listAccelerations));

        // Emergency Teleport commands
        dispatcher.register(Commands.literal("emergencyhome")
                .requires(cs -> true) // Public
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(HomeCommands::emergencyHome)));

        // confirmemergency and cancelemergency take no arguments, so they act on whatever request
        // emergencyhome left pending for the calling player.
        dispatcher.register(Commands.literal("confirmemergency")
                .requires(cs -> true) // Public
                .executes(HomeCommands::confirmEmergency));

        dispatcher.register(Commands.literal("cancelemergency")
                .requires(cs -> true) // Public
                .executes(HomeCommands::cancelEmergency));

        // Each literal writes a different Config value. All accept 0 to 86400 seconds, which is
        // one day, except delay, which is capped at 60.
        dispatcher.register(Commands.literal("setcooldown")
                .requires(HomeCommands::hasAdminPermission)
                .then(Commands.literal("home")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(HomeCommands::setHomeCooldownDuration)))
                .then(Commands.literal("player")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(HomeCommands::setPlayerCooldownDuration)))
                .then(Commands.literal("death")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(HomeCommands::setDeathCooldownDuration)))
                .then(Commands.literal("delay")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 60))
                        .executes(HomeCommands::setTeleportDelayDuration)))
                .then(Commands.literal("creation")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(HomeCommands::setHomeCreationCooldownDuration))));

        // baseitems takes a whole count from 0 to 64, and rate takes a fraction from 0.0 to 1.0
        // per second.
        dispatcher.register(Commands.literal("setemergency")
                .requires(HomeCommands::hasAdminPermission)
                .then(Commands.literal("baseitems")
                        .then(Commands.argument("items", IntegerArgumentType.integer(0, 64))
                                .executes(HomeCommands::setEmergencyBaseItems)))
                .then(Commands.literal("rate")
                        .then(Commands.argument("rate", DoubleArgumentType.doubleArg(0.0, 1.0))
                                .executes(HomeCommands::setEmergencyRate))));

        // Run bare, setfeature prints the current flags. With a flag name and a boolean, it goes
        // through setFeatureFlag, whose string key must match one of that method's switch cases.
        dispatcher.register(Commands.literal("setfeature")
                .requires(HomeCommands::hasAdminPermission)
                .executes(ctx -> showFeatureStatus(ctx))
                .then(Commands.literal("acceleration")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setFeatureFlag(ctx, "acceleration"))))
                .then(Commands.literal("emergency")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setFeatureFlag(ctx, "emergency"))))
                .then(Commands.literal("death")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setFeatureFlag(ctx, "death")))));

        // Run bare, setendrule prints the rules. Each literal passes a fixed key to setEndRule,
        // and the key names here must stay in step with that method's switch.
        dispatcher.register(Commands.literal("setendrule")
                .requires(HomeCommands::hasAdminPermission)
                .executes(ctx -> showEndRuleStatus(ctx))
                .then(Commands.literal("tpa")
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> setEndRule(ctx, "tpa"))))
                .then(Commands.literal("sethome")
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> setEndRule(ctx, "sethome"))))
                .then(Commands.literal("death")
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> setEndRule(ctx, "death"))))
                .then(Commands.literal("crossdim")
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> setEndRule(ctx, "crossdim"))))
                .then(Commands.literal("ixvivex")
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> setEndRule(ctx, "ixvivex")))));

        // The bare command and the status literal both run joinMessageStatus, while on and off
        // store the caller's preference.
        dispatcher.register(Commands.literal("tphomemsg")
                .requires(cs -> true)
                .then(Commands.literal("on").executes(ctx -> setJoinMessages(ctx, true)))
                .then(Commands.literal("off").executes(ctx -> setJoinMessages(ctx, false)))
                .then(Commands.literal("status").executes(HomeCommands::joinMessageStatus))
                .executes(HomeCommands::joinMessageStatus));

        // Admin-only; it overwrites the listed settings in one step with no confirmation.
        dispatcher.register(Commands.literal("resetallconfigs")
                .requires(HomeCommands::hasAdminPermission)
                .executes(HomeCommands::resetAllConfigs));
    }

    private static int setHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");

        // The dimension rule is checked before storage is touched, so addHome is never called for
        // a barred dimension.
        if (!DimensionRules.canSetHomeIn(player.level())) {
            ctx.getSource().sendFailure(Component.literal("Setting homes in The End is disabled by the server.").withStyle(ChatFormatting.RED));
            return 0;
        }

        HomeStorage storage = HomeStorage.get();
        // Gamemaster permission decides which role default applies, and the same flag is passed to
        // getEffectiveLimit in the failure message below.
        boolean isAdmin = player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        // The location captures dimension, block position, head yaw and pitch at this moment. A
        // false result is reported to the player as the home limit being reached.
        boolean ok = storage.addHome(
                player.getUUID(),
                name,
                new HomeLocation(
                        player.level().dimension(),
                        player.blockPosition(),
                        player.getYHeadRot(),
                        player.getXRot()
                ),
                isAdmin
        );

        if (ok) {
            // creationSeconds * 20L converts seconds to ticks for formatTime, and the L suffix
            // makes the product a long. For example, 300 seconds becomes 6000 ticks. A setting of
            // 0 means no creation wait, so the plain confirmation is sent.
            int creationSeconds = Config.homeCreationCooldownSeconds.get();
            if (creationSeconds > 0) {
                ctx.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' set. You can teleport to it after " + formatTime(creationSeconds * 20L) + ".").withStyle(ChatFormatting.GREEN), false);
            } else {
                ctx.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' set.").withStyle(ChatFormatting.GREEN), false);
            }
            return 1;
        } else {
            // The effective limit is read again only to show it in the failure message, using the
            // same admin flag as the add.
            int limit = storage.getEffectiveLimit(player.getUUID(), isAdmin);
            ctx.getSource().sendFailure(Component.literal("Home limit reached (" + limit + ")!").withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Deleting looks up the home by the caller's UUID and name; a missing name leaves storage and
     * cooldowns unchanged and returns 0.
     */
    private static int deleteHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        HomeStorage storage = HomeStorage.get();

        // The cooldown is removed only when a home was actually deleted and is keyed by the same
        // name, so a home later recreated with this name starts without the old cooldown.
        if (storage.deleteHome(player.getUUID(), name)) {
            // Clear cooldown if player deletes the home
            storage.removeCooldown(player.getUUID(), name);
            ctx.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' deleted.").withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("Home not found.").withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Runs checks in a fixed order and stops at the first that fails: the home exists, the
     * creation wait has passed, the dimension rules allow it, no per-home cooldown is running, and
     * the target level exists. Only then is the delayed teleport scheduled. Each failure sends its
     * own message and returns 0.
     */
    private static int goHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        HomeStorage storage = HomeStorage.get();
        HomeLocation loc = storage.getHome(player.getUUID(), name);

        if (loc == null) {
            ctx.getSource().sendFailure(Component.literal("Home not found.").withStyle(ChatFormatting.RED));
            return 0;
        }

        int creationSeconds = Config.homeCreationCooldownSeconds.get();
        // isCreationLocked compares the home's age with the configured seconds, and the remaining
        // ticks feed the wait message. With a setting of 0, the lock is passed to the home as 0
        // seconds.
        if (loc.isCreationLocked(creationSeconds)) {
            long remaining = loc.getCreationRemainingTicks(creationSeconds);
            String timeStr = CooldownManager.getInstance().formatTime(remaining);
            ctx.getSource().sendFailure(Component.literal("This home was just created. Wait " + timeStr + " before teleporting.").withStyle(ChatFormatting.RED));
            return 0;
        }

        if (!DimensionRules.canTeleportToHomeFrom(player.level(), loc)) {
            // Picks the refusal text. When the home lies in the End and teleporting to End homes
            // is off, the End message is shown; any other refusal is reported as a cross-dimension
            // block.
            String msg = DimensionRules.isTheEnd(loc) && !Config.allowTeleportToHomesInEnd.get()
                    ? DimensionRules.endHomeBlockedMessage()
                    : DimensionRules.crossDimensionBlockedMessage();
            ctx.getSource().sendFailure(Component.literal(msg).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Cooldown Check
        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // The cooldown is keyed by player UUID and home name, so each home has its own timer.
        if (cooldownMgr.isOnCooldown(player.getUUID(), name)) {
            long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), name);
            cooldownMgr.sendCooldownMessage(player, name, remainingTicks);
            return 0;
        }

        // The level is resolved now and captured by the callback below, so the teleport after the
        // delay uses this ServerLevel. A null means the server has no level for the stored
        // dimension key.
        ServerLevel targetLevel = ctx.getSource().getServer().getLevel(loc.levelKey());
        if (targetLevel == null) {
            ctx.getSource().sendFailure(Component.literal("Invalid dimension for home.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Start teleport with delay
        boolean started = TeleportDelayManager.getInstance()
                .startTeleport(player, name, () -> {
                    // This runs after the delay - teleport + chat msg
                    player.teleportTo(
                            targetLevel,
                            loc.blockPos().getX() + 0.5,
                            loc.blockPos().getY(),
                            loc.blockPos().getZ() + 0.5,
                            Collections.emptySet(),
                            loc.yaw(),
                            loc.pitch(),
                            false
                    );
                    // Start cooldown after teleport
                    cooldownMgr.startCooldown(player.getUUID(), name);

                    // Simple feedback
                    player.sendSystemMessage(Component.literal("Teleported to home '" + name + "'.").withStyle(ChatFormatting.GREEN));
                });

        // A false start is reported as failure, and this method sends no message of its own in
        // that case.
        if (!started) return 0;

        // 1 means the countdown began; the teleport itself happens later inside the callback.
        return 1;
    }

    private static int homeList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        HomeStorage storage = HomeStorage.get();
        Map<String, HomeLocation> homes = storage.getHomes(player.getUUID());
        // The limit uses the same gamemaster check as setHome, so the header shows counts such as
        // 3/5 against the role or specific limit.
        int limit = storage.getEffectiveLimit(player.getUUID(), player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));

        // An empty list is not an error, so this path returns 1 with a hint.
        if (homes.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("You have no homes set. Use /sethome <name> to create one.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("=== Your Homes (" + homes.size() + "/" + limit + ") ===").withStyle(ChatFormatting.AQUA), false);

        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // Sends one chat line per home in the map's key order. The §e and §a codes colour the
        // status tag inside a plain literal. Cooldown tags appear only while the cooldown system
        // is enabled; otherwise every home reads Available.
        for (String homeName : homes.keySet()) {
            StringBuilder sb = new StringBuilder();
            sb.append("  ").append(homeName);

            // Show cooldown status
            if (Config.enableCooldownSystem.get() && cooldownMgr.isOnCooldown(player.getUUID(), homeName)) {
                long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), homeName);
                String timeStr = cooldownMgr.formatTime(remainingTicks);
                sb.append(" §e[Cooldown: ").append(timeStr).append("]");
            } else {
                sb.append(" §a[Available]");
            }

            // sb is never reassigned, so the lambda may capture it, and each iteration builds a
            // fresh builder.
            ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        }
        return 1;
    }

    /**
     * Prints the precedence rule that the three limit setters share: a player-specific limit
     * overrides the admin or regular default.
     */
    private static void sendLimitHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6Limit Priority: §eSpecific Player §6> §aRole (Admins/Regulars)"), false);
    }

    /**
     * Changes the default for gamemaster-level players, then warns with the number of players
     * holding a specific limit, since by the printed priority their own value wins. Passing true
     * to sendSuccess lets the server relay the confirmation to other operators and the log.
     */
    private static int setLimitAdmins(CommandContext<CommandSourceStack> ctx) {
        int limit = IntegerArgumentType.getInteger(ctx, "limit");
        HomeStorage.get().setAdminLimit(limit);
        
        // Count how many custom players have limits set
        long ignoredCount = HomeStorage.get().getAllSpecificLimits().size();
        
        sendLimitHelp(ctx.getSource());
        ctx.getSource().sendSuccess(() -> Component.literal("Set default ADMIN home limit to " + limit + ".").withStyle(ChatFormatting.GREEN), true);
        
        // The note is skipped when no specific limits exist. With 4 entries, it reads that 4
        // players have specific limits set.
        if (ignoredCount > 0) {
            ctx.getSource().sendSuccess(() -> Component.literal("§eNote: " + ignoredCount + " players have specific limits set and may not be affected.").withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Mirrors setLimitAdmins for players without gamemaster permission, with the same note about
     * specific limits.
     */
    private static int setLimitRegulars(CommandContext<CommandSourceStack> ctx) {
        int limit = IntegerArgumentType.getInteger(ctx, "limit");
        HomeStorage.get().setRegularLimit(limit);
        
        // Count how many custom players have limits set
        long ignoredCount = HomeStorage.get().getAllSpecificLimits().size();
        
        sendLimitHelp(ctx.getSource());
        ctx.getSource().sendSuccess(() -> Component.literal("Set default REGULAR home limit to " + limit + ".").withStyle(ChatFormatting.GREEN), true);
        
        if (ignoredCount > 0) {
            ctx.getSource().sendSuccess(() -> Component.literal("§eNote: " + ignoredCount + " players have specific limits set and may not be affected.").withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Resolves the name among online players only, because the limit is stored by UUID and the
     * UUID comes from the live ServerPlayer. An offline name fails with 0, and nothing is stored.
     */
    private static int setLimitPlayer(CommandContext<CommandSourceStack> ctx) {
        int limit = IntegerArgumentType.getInteger(ctx, "limit");
        String playerName = StringArgumentType.getString(ctx, "player");
        ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("Player '" + playerName + "' is not online. (Offline support unavailable)").withStyle(ChatFormatting.RED));
            return 0;
        }
        HomeStorage.get().setSpecificLimit(player.getUUID(), limit);
        sendLimitHelp(ctx.getSource());
        ctx.getSource().sendSuccess(() -> Component.literal("Set specific home limit for " + playerName + " to " + limit + ". (Priority > Role Defaults)").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The count is also the command's result value, so it is 0 when no player has a specific
     * limit.
     */
    private static int countCustomLimits(CommandContext<CommandSourceStack> ctx) {
        int count = HomeStorage.get().getAllSpecificLimits().size();
        ctx.getSource().sendSuccess(() -> Component.literal("Total players with specific limits: " + count).withStyle(ChatFormatting.AQUA), false);
        return count;
    }

    /**
     * Walks the map once, numbering entries from 1 in its iteration order, and prints those at
     * positions start to end inclusive. For example, start 3 and end 5 print #3, #4 and #5, and
     * the loop stops on the sixth entry. Online players show their name and current role, while
     * offline ones show the raw UUID. Returns the number of lines printed.
     */
    private static int viewCustomLimits(CommandContext<CommandSourceStack> ctx) {
        int start = IntegerArgumentType.getInteger(ctx, "start");
        int end = IntegerArgumentType.getInteger(ctx, "end");
        Map<UUID, Integer> limits = HomeStorage.get().getAllSpecificLimits();
        // A reversed range such as 5 to 3 is rejected before the header is sent.
        if (start > end || start < 1) {
             ctx.getSource().sendFailure(Component.literal("Invalid range.").withStyle(ChatFormatting.RED));
             return 0;
        }

        int idx = 0;
        int shown = 0;
        ctx.getSource().sendSuccess(() -> Component.literal("--- Custom Limits (" + start + " to " + end + ") ---").withStyle(ChatFormatting.GOLD), false);
        for (Map.Entry<UUID, Integer> entry : limits.entrySet()) {
            idx++;
            if (idx >= start && idx <= end) {
                // A lookup by UUID returns null when the player is offline, which selects the
                // fallback name and role.
                ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayer(entry.getKey());
                String name;
                String role;
                if (player != null) {
                    name = player.getName().getString();
                    // The role is recomputed from the player's current permission; it is not
                    // stored with the limit.
                    role = player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER) ? "Admin" : "Regular";
                } else {
                    name = entry.getKey().toString();
                    role = "Unknown (Offline)";
                }
                int l = entry.getValue();
                // A copy is needed because the lambda may only capture effectively final locals,
                // and idx is reassigned.
                int finalIdx = idx;
                // finalIdx, name, role and l are each assigned once, so the lambda may capture
                // them.
                ctx.getSource().sendSuccess(() -> Component.literal("#" + finalIdx + " " + name + " [" + role + "]: " + l).withStyle(ChatFormatting.YELLOW), false);
                shown++;
            }
            // Leaves the loop once the position passes end, so later entries are never visited.
            if (idx > end) break;
        }
        // When start lies beyond the map size nothing matches, and this line follows the header;
        // shown is also the result value.
        if (shown == 0) ctx.getSource().sendSuccess(() -> Component.literal("No players found in range.").withStyle(ChatFormatting.GRAY), false);
        return shown;
    }

    /**
     * Like setLimitPlayer, it accepts only an online player's name, because removal is keyed by
     * the live player's UUID.
     */
    private static int clearCustomLimit(CommandContext<CommandSourceStack> ctx) {
        String playerName = StringArgumentType.getString(ctx, "player");
        ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("Player '" + playerName + "' is not online.").withStyle(ChatFormatting.RED));
            return 0;
        }
        HomeStorage.get().clearSpecificLimit(player.getUUID());
        ctx.getSource().sendSuccess(() -> Component.literal("Cleared specific limit for " + playerName + ".").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Uses the same 1-based positions as view, so a range read there clears the same entries if
     * the map order has not changed in between. Keys are gathered first and cleared in a second
     * loop, so no entry is removed while the key set is still being walked. Returns the number
     * cleared.
     */
    private static int clearCustomLimitRange(CommandContext<CommandSourceStack> ctx) {
        int start = IntegerArgumentType.getInteger(ctx, "start");
        int end = IntegerArgumentType.getInteger(ctx, "end");
        Map<UUID, Integer> limits = HomeStorage.get().getAllSpecificLimits();
        if (start > end || start < 1) {
             ctx.getSource().sendFailure(Component.literal("Invalid range.").withStyle(ChatFormatting.RED));
             return 0;
        }
        
        List<UUID> toRemove = new ArrayList<>();
        int idx = 0;
        for (UUID uuid : limits.keySet()) {
            idx++;
            if (idx >= start && idx <= end) toRemove.add(uuid);
        }

        for (UUID uuid : toRemove) HomeStorage.get().clearSpecificLimit(uuid);
        ctx.getSource().sendSuccess(() -> Component.literal("Cleared specific limits for " + toRemove.size() + " players.").withStyle(ChatFormatting.GREEN), true);
        return toRemove.size();
    }

    /**
     * Stores the default home cooldown in Config and echoes it as seconds and formatted ticks.
     * Unlike setHomeCooldownDuration, it does not call saveConfig.
     */
    private static int setCooldownDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.defaultCooldownSeconds.set(seconds);
        ctx.getSource().sendSuccess(() -> Component.literal("Default cooldown duration set to " + seconds + " seconds (" + formatTime(seconds * 20L) + ").").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * The home's existence is checked first, so an unknown name gets not found rather than
     * available. Both the available and the cooldown outcomes return 1.
     */
    private static int cooldownInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");

        if (HomeStorage.get().getHome(player.getUUID(), name) == null) {
            ctx.getSource().sendFailure(Component.literal("Home '" + name + "' not found.").withStyle(ChatFormatting.RED));
            return 0;
        }

        CooldownManager cooldownMgr = CooldownManager.getInstance();
        
        // Check if on cooldown
        if (!cooldownMgr.isOnCooldown(player.getUUID(), name)) {
            ctx.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' is §aavailable§r (no cooldown).").withStyle(ChatFormatting.WHITE), false);
            return 1;
        }
        
        long remainingTicks = cooldownMgr.getRemainingTicks(player.getUUID(), name);
        String timeStr = cooldownMgr.formatTime(remainingTicks);
        ctx.getSource().sendSuccess(() -> Component.literal("Home '" + name + "' is on cooldown. Remaining: §e" + timeStr).withStyle(ChatFormatting.WHITE), false);
        return 1;
    }

    /**
     * Format ticks as a readable time string.
     */
    private static String formatTime(long ticks) {
        // Delegates to the CooldownManager singleton so all time strings in these messages share
        // one format. Callers holding seconds multiply by 20 first, for example 60 seconds becomes
        // 1200 ticks.
        return CooldownManager.getInstance().formatTime(ticks);
    }

    /**
     * Convert number to Roman numerals (1=I, 2=II, 3=III)
     */
    private static String getRomanNumerals(int number) {
        // Only 1, 2 and 3 get numerals. Any other value, for example 0 or 5, falls back to its
        // decimal digits.
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // ==================== Acceleration Commands ====================

    private static int accelerateHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only the home's existence is checked here. Cost, cooldown reduction and the feedback
        // text come from AccelerationManager, and the result's message is shown in green on
        // success and red otherwise.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        String recipeId = StringArgumentType.getString(ctx, "recipeId");

        // Validate home exists
        if (HomeStorage.get().getHome(player.getUUID(), name) == null) {
            ctx.getSource().sendFailure(Component.literal("Home '" + name + "' not found.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Try to accelerate
        AccelerationManager accelMgr = 
            AccelerationManager.getInstance();
        
        AccelerationManager.AccelerationResult result = 
            accelMgr.accelerate(player, name, recipeId);

        if (result.isSuccess()) {
            ctx.getSource().sendSuccess(() -> Component.literal(result.getMessage()).withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int listAccelerations(CommandContext<CommandSourceStack> ctx) {
        // This list is refused outright while acceleration is disabled.
        if (!Config.enableAcceleration.get()) {
            ctx.getSource().sendFailure(Component.literal("Acceleration system is disabled.").withStyle(ChatFormatting.RED));
            return 0;
        }

        AccelerationManager accelMgr = 
            AccelerationManager.getInstance();
        
        List<AccelerationRecipe> recipes = accelMgr.getRecipes();

        if (recipes.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("No acceleration recipes available.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("=== Available Acceleration Recipes ===").withStyle(ChatFormatting.AQUA), false);

        // Each recipe gives a description line and a usage hint containing its id, which is the
        // recipeId argument that acceleratehome expects.
        for (AccelerationRecipe recipe : recipes) {
            String description = recipe.getDescription();
            String usageHint = "  Use: /acceleratehome <home> " + recipe.getId();
            
            ctx.getSource().sendSuccess(() -> Component.literal("§e" + description), false);
            ctx.getSource().sendSuccess(() -> Component.literal("§7" + usageHint), false);
        }

        return 1;
    }

    // ==================== Emergency Teleport Commands ====================

    private static int emergencyHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Checks the emergency feature flag, then repeats goHome's existence, creation-lock,
        // dimension and level checks, but not the per-home cooldown check. It then hands the
        // request to EmergencyTeleportHandler, whose result is done at once, needs confirmation,
        // or an error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");

        // Check if emergency is enabled
        if (!Config.enableEmergency.get()) {
            ctx.getSource().sendFailure(Component.literal("Emergency teleport is disabled by the server.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Validate home exists
        HomeStorage storage = HomeStorage.get();
        HomeLocation loc = storage.getHome(player.getUUID(), name);
        if (loc == null) {
            ctx.getSource().sendFailure(Component.literal("Home '" + name + "' not found.").withStyle(ChatFormatting.RED));
            return 0;
        }

        int creationSeconds = Config.homeCreationCooldownSeconds.get();
        if (loc.isCreationLocked(creationSeconds)) {
            long remaining = loc.getCreationRemainingTicks(creationSeconds);
            String timeStr = CooldownManager.getInstance().formatTime(remaining);
            ctx.getSource().sendFailure(Component.literal("This home was just created. Wait " + timeStr + " before teleporting.").withStyle(ChatFormatting.RED));
            return 0;
        }

        if (!DimensionRules.canTeleportToHomeFrom(player.level(), loc)) {
            String msg = DimensionRules.isTheEnd(loc) && !Config.allowTeleportToHomesInEnd.get()
                    ? DimensionRules.endHomeBlockedMessage()
                    : DimensionRules.crossDimensionBlockedMessage();
            ctx.getSource().sendFailure(Component.literal(msg).withStyle(ChatFormatting.RED));
            return 0;
        }

        ServerLevel targetLevel = ctx.getSource().getServer().getLevel(loc.levelKey());
        if (targetLevel == null) {
            ctx.getSource().sendFailure(Component.literal("Invalid dimension for home.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Request emergency teleport
        EmergencyTeleportHandler handler = 
            EmergencyTeleportHandler.getInstance();
        
        // confirmEmergency and cancelEmergency pass only the player, so the name, location and
        // level given here are what the handler works with for any pending request.
        EmergencyTeleportHandler.EmergencyResult result = 
            handler.requestEmergency(player, name, loc, targetLevel);

        // Outcomes are tested in order: success first, then confirmation. Anything else is an
        // error shown with the handler's message.
        if (result.isSuccess()) {
            // Emergency completed immediately
            ctx.getSource().sendSuccess(() -> Component.literal(result.getMessage()).withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else if (result.needsConfirmation()) {
            // Needs confirmation, show warning
            if (result.shouldOpenGui()) {
                // The remaining cooldown is formatted once and reused in the last lines of the
                // warning.
                String timeStr = CooldownManager.getInstance().formatTime(result.getRemainingTicks());
                // The GUI-style text shows the debuff minutes reported by the result.
                
                ctx.getSource().sendSuccess(() -> Component.literal("§c=== EMERGENCY TELEPORT WARNING ===").withStyle(ChatFormatting.RED), false);
                // The item count and name come from the result, so the warning shows what the
                // handler will consume.
                ctx.getSource().sendSuccess(() -> Component.literal("§eThis will consume §c" + result.getItemCount() + " x " + result.getItemName()), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§eYou will receive debuffs:"), false);
                
                // Convert amplifiers to Roman numerals for display (0=I, 1=II, 2=III, etc.)
                String weaknessLevel = getRomanNumerals(result.getWeaknessAmplifier() + 1);
                // Amplifiers are zero-based, which is why 1 is added. Amplifier 1 becomes 2 and
                // displays as II.
                String slownessLevel = getRomanNumerals(result.getSlownessAmplifier() + 1);
                
                ctx.getSource().sendSuccess(() -> Component.literal("  §7- Weakness " + weaknessLevel + " for " + result.getDebuffDurationMinutes() + " minutes"), false);
                ctx.getSource().sendSuccess(() -> Component.literal("  §7- Slowness " + slownessLevel + " for " + result.getDebuffDurationMinutes() + " minutes"), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§eRemaining cooldown: §c" + timeStr), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§aType §6/confirmemergency§a to proceed or §6/cancelemergency§a to cancel"), false);
            } else {
                // Text-based warning
                String timeStr = CooldownManager.getInstance().formatTime(result.getRemainingTicks());
                // Integer division truncates whole minutes: 36000 ticks is 1800 seconds, or 30
                // minutes, while 1199 ticks gives 0 minutes.
                long remainingMinutes = result.getRemainingTicks() / 20 / 60;
                
                ctx.getSource().sendSuccess(() -> Component.literal("§c=== EMERGENCY TELEPORT WARNING ===").withStyle(ChatFormatting.RED), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§eThis will consume §c" + result.getItemCount() + " x " + result.getItemName()), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§eYou will receive debuffs:"), false);
                
                // Calculate and display debuff times
                int weaknessDuration = (int)(remainingMinutes * Config.weaknessDurationPerMinute.get());
                // Each duration scales the truncated minutes by a per-minute Config factor and is
                // cast to int. The product is passed to formatTime, which takes a tick count. With
                // 0 minutes, both durations are 0 and their lines are skipped.
                int slownessDuration = (int)(remainingMinutes * Config.slownessDurationPerMinute.get());
                int weaknessAmplifier = Config.weaknessAmplifier.get();
                int slownessAmplifier = Config.slownessAmplifier.get();
                
                // Convert amplifier to Roman numerals (0=I, 1=II, 2=III)
                String weaknessLevel = weaknessAmplifier == 0 ? "I" : (weaknessAmplifier == 1 ? "II" : "III");
                // In this branch, amplifier 0 shows as I, 1 as II, and any other value as III.
                String slownessLevel = slownessAmplifier == 0 ? "I" : (slownessAmplifier == 1 ? "II" : "III");
                
                if (weaknessDuration > 0) {
                    ctx.getSource().sendSuccess(() -> Component.literal("  §7- Weakness " + weaknessLevel + " for " + formatTime(weaknessDuration)), false);
                }
                if (slownessDuration > 0) {
                    ctx.getSource().sendSuccess(() -> Component.literal("  §7- Slowness " + slownessLevel + " for " + formatTime(slownessDuration)), false);
                }
                
                ctx.getSource().sendSuccess(() -> Component.literal("§eRemaining cooldown: §c" + timeStr), false);
                ctx.getSource().sendSuccess(() -> Component.literal("§aType §6/confirmemergency§a to proceed or §6/cancelemergency§a to cancel"), false);
            }
            // Both warning variants return 1 because the request is now pending confirmation, not
            // failed.
            return 1;
        } else {
            // Error
            ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int confirmEmergency(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Completes whatever request the handler holds for this player. Any outcome that is not
        // success, whatever the cause, is shown in red from the result's message.
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        EmergencyTeleportHandler handler = 
            EmergencyTeleportHandler.getInstance();
        
        EmergencyTeleportHandler.EmergencyResult result = 
            handler.confirmEmergency(player);

        if (result.isSuccess()) {
            ctx.getSource().sendSuccess(() -> Component.literal(result.getMessage()).withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int cancelEmergency(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        EmergencyTeleportHandler handler = 
            EmergencyTeleportHandler.getInstance();
        
        // cancelEmergency reports whether a pending request was removed for this UUID, and false
        // is shown as no pending request.
        if (handler.cancelEmergency(player.getUUID())) {
            ctx.getSource().sendSuccess(() -> Component.literal("Emergency teleport cancelled.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("No pending emergency teleport request.").withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    // ==================== Player Teleport (TPA) Commands ====================

    private static int tpa(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Self-requests are refused by UUID before the manager is involved, so no cooldown or
        // pending state is touched.
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");

        // Check if trying to tpa to self
        if (requester.getUUID().equals(target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("You cannot teleport to yourself!").withStyle(ChatFormatting.RED));
            return 0;
        }

        PlayerTeleportManager manager =
                PlayerTeleportManager.getInstance();

        PlayerTeleportManager.TpResult result =
                manager.sendRequest(requester, target);

        switch (result.getType()) {
            // On REQUEST_SENT, the result's message is printed as the recipient. This handler, not
            // the manager, tells the target how to answer with tpaccept or tpdeny.
            case REQUEST_SENT:
                ctx.getSource().sendSuccess(() -> Component.literal(
                    "Teleport request sent to " + result.getMessage() + "."
                ).withStyle(ChatFormatting.GREEN), false);

                target.sendSystemMessage(Component.literal(
                    "§e" + requester.getName().getString() + " §awants to teleport to you. §6/tpaccept§a to accept or §6/tpdeny§a to deny."
                ));
                return 1;

            // timeStr is scoped to the whole switch block, so no other case of this switch may
            // declare a variable with that name.
            case ON_COOLDOWN:
                String timeStr = CooldownManager.getInstance().formatTime(result.getCooldownTicks());
                ctx.getSource().sendFailure(Component.literal(
                    "§cYou are on cooldown for player teleport. Remaining: §e" + timeStr + "\n§7Use §6/acceleratetpa <recipe>§7 to reduce cooldown or §6/tpacooldown§7 to check status"
                ).withStyle(ChatFormatting.RED));
                return 0;

            // Every other result type prints the manager's message unchanged.
            default:
                ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
                return 0;
        }
    }

    private static int tpaccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer acceptor = ctx.getSource().getPlayerOrException();

        PlayerTeleportManager manager =
                PlayerTeleportManager.getInstance();

        // Get pending request BEFORE accepting (to notify requester)
        PlayerTeleportManager.TeleportRequest pendingRequest =
                manager.getPendingRequest(acceptor.getUUID());

        // acceptRequest is given the server so it can find the requester. A delayed start and an
        // instant teleport are separate result types, and both notify the requester when still
        // online.
        PlayerTeleportManager.TpResult result =
                manager.acceptRequest(acceptor, ctx.getSource().getServer());

        switch (result.getType()) {
            case TELEPORT_STARTED:
                // The wait shown is read from Config at message time, so it reflects the current
                // delay setting.
                ctx.getSource().sendSuccess(() -> Component.literal(
                    "§a" + result.getMessage() + " is teleporting to you... Please wait " + Config.teleportDelaySeconds.get() + " seconds!"
                ).withStyle(ChatFormatting.GREEN), false);

                // Notify the requester that the countdown has started
                if (pendingRequest != null) {
                    // The requester is looked up by UUID from the request captured before
                    // acceptance, and is null when they have left.
                    ServerPlayer requester = ctx.getSource().getServer().getPlayerList().getPlayer(pendingRequest.requesterUUID);
                    if (requester != null) {
                        requester.sendSystemMessage(Component.literal(
                             "§aTeleporting to " + acceptor.getName().getString() + " in " + Config.teleportDelaySeconds.get() + " seconds... §eDon't move!"
                        ));
                    }
                }
                return 1;

            case TELEPORT_SUCCESS:
                ctx.getSource().sendSuccess(() -> Component.literal(
                    result.getMessage() + " has been teleported to you."
                ).withStyle(ChatFormatting.GREEN), false);

                if (pendingRequest != null) {
                    ServerPlayer requester = ctx.getSource().getServer().getPlayerList().getPlayer(pendingRequest.requesterUUID);
                    if (requester != null) {
                        requester.sendSystemMessage(Component.literal(
                                "§aTeleported to " + acceptor.getName().getString() + "!"
                        ));
                    }
                }
                return 1;

            // Here the result's message is printed as the requester's name, and the cooldown ticks
            // are formatted for display.
            case REQUESTER_ON_COOLDOWN:
                String timeStr = CooldownManager.getInstance().formatTime(result.getCooldownTicks());
                ctx.getSource().sendFailure(Component.literal(
                    result.getMessage() + " is now on cooldown (" + timeStr + " remaining)."
                ).withStyle(ChatFormatting.RED));
                return 0;

            default:
                ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
                return 0;
        }
    }

    private static int tpdeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer denier = ctx.getSource().getPlayerOrException();

        PlayerTeleportManager manager = 
                PlayerTeleportManager.getInstance();

        // denyRequest needs only the denier's UUID, since it resolves the request pending for that
        // player.
        PlayerTeleportManager.TpResult result = 
                manager.denyRequest(denier.getUUID());

        switch (result.getType()) {
            case REQUEST_DENIED:
               // The result's message is used both as the requester's name in this reply and as
               // the lookup key below. The notice therefore reaches the requester only if it names
               // an online player.
               ctx.getSource().sendSuccess(() -> Component.literal(
                    "Teleport request from " + result.getMessage() + " denied."
                ).withStyle(ChatFormatting.YELLOW), false);

                // Notify requester
                ServerPlayer requester = ctx.getSource().getServer().getPlayerList()
                        .getPlayerByName(result.getMessage());
                if (requester != null) {
                    requester.sendSystemMessage(Component.literal(
                        "§c" + denier.getName().getString() + " denied your teleport request."
                    ));
                }
                return 1;

            default:
                ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
                return 0;
        }
    }

    // ==================== Player Teleport Acceleration Commands ====================

    private static int accelerateTpa(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only ACCELERATION_SUCCESS is handled specially; every other result type prints the
        // manager's message in red.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String recipeId = StringArgumentType.getString(ctx, "recipeId");

        PlayerTeleportManager manager = 
                PlayerTeleportManager.getInstance();

        PlayerTeleportManager.TpResult result = 
                manager.accelerate(player, recipeId);

        switch (result.getType()) {
            case ACCELERATION_SUCCESS:
                String timeReduced = CooldownManager.getInstance()
                        .formatTime(result.getTicksReduced());
                // A remaining count of zero or less means the cooldown is gone, and it is shown as
                // None.
                String timeRemaining = result.getRemainingTicks() > 0 
                        ? CooldownManager.getInstance().formatTime(result.getRemainingTicks())
                        : "None";
                
                // The %d conversion requires getCount to return an integral type; otherwise
                // String.format throws at runtime.
                ctx.getSource().sendSuccess(() -> Component.literal(
                    String.format("Consumed %d x %s. Reduced cooldown by %s. Remaining: %s",
                        result.getRecipe().getCount(),
                        result.getRecipe().getDisplayName(),
                        timeReduced,
                        timeRemaining)
                ).withStyle(ChatFormatting.GREEN), false);
                return 1;

            default:
                ctx.getSource().sendFailure(Component.literal(result.getMessage()).withStyle(ChatFormatting.RED));
                return 0;
        }
    }

    /**
     * Lists whatever recipes PlayerTeleportManager returns, with hints for acceleratetpa. An empty
     * list is a normal outcome and returns 1.
     */
    private static int listPtpAccelerations(CommandContext<CommandSourceStack> ctx) {
        PlayerTeleportManager manager = 
                PlayerTeleportManager.getInstance();

        List<PlayerTeleportManager.TpAccelerationRecipe> recipes = 
                manager.getAccelerationRecipes();

        if (recipes.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                "No player teleport acceleration recipes available."
            ).withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("=== Player Teleport Acceleration Recipes ===")
                .withStyle(ChatFormatting.AQUA), false);

        for (PlayerTeleportManager.TpAccelerationRecipe recipe : recipes) {
            String description = recipe.getDescription();
            String usageHint = "  Use: /acceleratetpa " + recipe.getId();
            
            ctx.getSource().sendSuccess(() -> Component.literal("§e" + description), false);
            ctx.getSource().sendSuccess(() -> Component.literal("§7" + usageHint), false);
        }

        return 1;
    }

    private static int tpaCooldown(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        UUID playerUUID = player.getUUID();
        
        CooldownManager cooldownMgr = 
                CooldownManager.getInstance();
        
        // Check if on cooldown
        long remainingTicks = 0;
        // _player_teleport_ is the CooldownManager key this command reads for the TPA cooldown,
        // stored per player UUID in the same way as home names.
        boolean hasCooldown = cooldownMgr.isOnCooldown(playerUUID, "_player_teleport_");
        if (hasCooldown) {
            remainingTicks = cooldownMgr.getRemainingTicks(playerUUID, "_player_teleport_");
        }
        
        // Send status to the client via network packet
        PlayerTeleportCooldownPacket packet = 
                new PlayerTeleportCooldownPacket(remainingTicks);
        // The packet is sent in both cases and carries 0 when there is no cooldown, so the client
        // always receives the current value.
        FabricNetwork.sendToPlayer(player, packet);
        
        // Also send a chat message
        if (!hasCooldown) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§aYou can teleport to other players! (No cooldown)"
            ).withStyle(ChatFormatting.GREEN), false);
        } else {
            // remainingTicks is reassigned above, so it is not effectively final and cannot be
            // captured by the lambda; the formatted string is built first instead.
            String timeStr = cooldownMgr.formatTime(remainingTicks);
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§ePlayer teleport cooldown: §c" + timeStr + " §eremaining"
            ).withStyle(ChatFormatting.WHITE), false);
        }
        
        return 1;
    }

    /**
     * Writes the home cooldown and persists it with saveConfig. In the message, for example, 1500
     * seconds becomes 30000 ticks before formatting.
     */
    private static int setHomeCooldownDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.defaultCooldownSeconds.set(seconds);
        
        // Save to disk
        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aHome teleport cooldown set to " + seconds + " seconds (" + formatTime(seconds * 20L) + "). Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Same pattern for the player-to-player teleport cooldown that tpacooldown and tpa report.
     */
    private static int setPlayerCooldownDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.playerTeleportCooldownSeconds.set(seconds);
        
        // Save to disk
        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aPlayer teleport cooldown set to " + seconds + " seconds (" + formatTime(seconds * 20L) + "). Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Same pattern for the death teleport cooldown, saved immediately.
     */
    private static int setDeathCooldownDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.deathTeleportCooldownSeconds.set(seconds);
        
        // Save to disk
        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aDeath teleport cooldown set to " + seconds + " seconds (" + formatTime(seconds * 20L) + "). Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Unlike the other cooldown setters, this also calls syncSettingsToAllPlayers after saving, so
     * connected players receive the new creation wait.
     */
    private static int setHomeCreationCooldownDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.homeCreationCooldownSeconds.set(seconds);

        IxviVex.saveConfig();
        IxviVex.syncSettingsToAllPlayers();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aHome creation cooldown set to " + seconds + " seconds (" + formatTime(seconds * 20L) + "). Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * The delay is read when messages report the wait, as in tpaccept's countdown text, so a new
     * value appears there on the next accept.
     */
    private static int setTeleportDelayDuration(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        Config.teleportDelaySeconds.set(seconds);

        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aTeleport delay set to " + seconds + " seconds. Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Stores the fixed item count used by emergency teleports, from 0 to 64, and saves it.
     */
    private static int setEmergencyBaseItems(CommandContext<CommandSourceStack> ctx) {
        int items = IntegerArgumentType.getInteger(ctx, "items");
        Config.emergencyBaseItems.set(items);

        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aEmergency teleport base items set to " + items + " items. Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * %.4f rounds the echo to four decimals, so 0.00148 shows as 0.0015 while the full value is
     * what gets stored.
     */
    private static int setEmergencyRate(CommandContext<CommandSourceStack> ctx) {
        double rate = DoubleArgumentType.getDouble(ctx, "rate");
        Config.emergencyItemPerSecond.set(rate);

        IxviVex.saveConfig();

        ctx.getSource().sendSuccess(() -> Component.literal(
                "§aEmergency teleport item rate set to " + String.format("%.4f", rate) + " per second. Configuration saved."
        ).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Prints the live values of the three flags that setFeatureFlag can change.
     */
    private static int showFeatureStatus(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal("=== Feature Flags ===").withStyle(ChatFormatting.AQUA), false);
        ctx.getSource().sendSuccess(() -> Component.literal("acceleration: " + Config.enableAcceleration.get()), false);
        ctx.getSource().sendSuccess(() -> Component.literal("emergency: " + Config.enableEmergency.get()), false);
        ctx.getSource().sendSuccess(() -> Component.literal("death: " + Config.enableDeathTeleport.get()), false);
        return 1;
    }

    /**
     * feature is always one of the fixed strings passed from register. The default branch is
     * reached only if a literal is added there without a matching case here.
     */
    private static int setFeatureFlag(CommandContext<CommandSourceStack> ctx, String feature) {
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        switch (feature) {
            case "acceleration" -> Config.enableAcceleration.set(enabled);
            case "emergency" -> Config.enableEmergency.set(enabled);
            case "death" -> Config.enableDeathTeleport.set(enabled);
            default -> {
                ctx.getSource().sendFailure(Component.literal("Unknown feature: " + feature).withStyle(ChatFormatting.RED));
                return 0;
            }
        }

        // Saving and syncing happen only after a known flag was set. The default branch returns
        // before either step, leaving config unchanged. The recipes are rebuilt, since they are
        // read from config only on reload and are empty while acceleration is off.
        IxviVex.saveConfig();
        IxviVex.syncSettingsToAllPlayers();
        AccelerationManager.getInstance().reload();

        ctx.getSource().sendSuccess(() -> Component.literal("§aFeature '" + feature + "' set to " + enabled + ". Configuration saved.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Each line prints the live Config value next to a grey hint of what the key controls. The
     * keys match those that setendrule accepts.
     */
    private static int showEndRuleStatus(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal("=== Dimension / End Rules ===").withStyle(ChatFormatting.AQUA), false);
        ctx.getSource().sendSuccess(() -> Component.literal("tpa: " + Config.allowTpaToPlayersInEnd.get() + " §7(TPA to players in The End)"), false);
        ctx.getSource().sendSuccess(() -> Component.literal("sethome: " + Config.allowSetHomeInEnd.get() + " §7(set home while in The End)"), false);
        ctx.getSource().sendSuccess(() -> Component.literal("death: " + Config.allowDeathTeleportInEnd.get() + " §7(death TP when death is in The End)"), false);
        ctx.getSource().sendSuccess(() -> Component.literal("crossdim: " + Config.allowCrossDimensionHomeTeleport.get()
                + " §7(any mod TP that changes dimension: home/emergency/TPA/death)"), false);
        // The ixvivex key maps to allowTeleportToHomesInEnd, the same flag that goHome and
        // emergencyHome read to pick the End-home message.
        ctx.getSource().sendSuccess(() -> Component.literal("ixvivex: " + Config.allowTeleportToHomesInEnd.get() + " §7(teleport to homes located in The End)"), false);
        return 1;
    }

    /**
     * Same pattern as setFeatureFlag, saving and syncing only after a known rule was set, but
     * without the acceleration reload.
     */
    private static int setEndRule(CommandContext<CommandSourceStack> ctx, String rule) {
        boolean allowed = BoolArgumentType.getBool(ctx, "allowed");
        switch (rule) {
            case "tpa" -> Config.allowTpaToPlayersInEnd.set(allowed);
            case "sethome" -> Config.allowSetHomeInEnd.set(allowed);
            case "death" -> Config.allowDeathTeleportInEnd.set(allowed);
            case "crossdim" -> Config.allowCrossDimensionHomeTeleport.set(allowed);
            case "ixvivex" -> Config.allowTeleportToHomesInEnd.set(allowed);
            default -> {
                ctx.getSource().sendFailure(Component.literal("Unknown end rule: " + rule).withStyle(ChatFormatting.RED));
                return 0;
            }
        }

        IxviVex.saveConfig();
        IxviVex.syncSettingsToAllPlayers();
        ctx.getSource().sendSuccess(() -> Component.literal("§aEnd rule '" + rule + "' set to " + allowed + ". Configuration saved.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setJoinMessages(CommandContext<CommandSourceStack> ctx, boolean show) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The preference is stored per UUID in HomeStorage. This handler only changes it and
        // confirms the new state.
        HomeStorage.get().setShowJoinMessages(player.getUUID(), show);
        ctx.getSource().sendSuccess(() -> Component.literal(show
                ? "§aTP Home join messages enabled for you."
                : "§aTP Home join messages disabled for you. Use /tphomemsg on to re-enable.").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int joinMessageStatus(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Reads the same stored preference that setJoinMessages writes and shows it as ON or OFF.
        boolean show = HomeStorage.get().isShowJoinMessages(player.getUUID());
        ctx.getSource().sendSuccess(() -> Component.literal("Join messages: " + (show ? "§aON" : "§cOFF") + "§r. Use /tphomemsg on|off to change."), false);
        return 1;
    }

    /**
     * Writes fixed defaults to each listed key, then saves, syncs and reloads the acceleration
     * recipes, since enableAcceleration may have changed. The summary line is hard-coded: 1500
     * seconds is 25 minutes, 1200 is 20 minutes and 300 is 5 minutes. Changing a value here
     * therefore means editing that text too.
     */
    private static int resetAllConfigs(CommandContext<CommandSourceStack> ctx) {
        Config.defaultCooldownSeconds.set(1500);
        Config.playerTeleportCooldownSeconds.set(1200);
        Config.deathTeleportCooldownSeconds.set(1500);
        Config.homeCreationCooldownSeconds.set(300);
        Config.teleportDelaySeconds.set(10);
        Config.emergencyBaseItems.set(1);
        Config.emergencyItemPerSecond.set(0.00148);
        Config.enableAcceleration.set(true);
        Config.enableEmergency.set(true);
        Config.enableDeathTeleport.set(true);
        Config.allowTpaToPlayersInEnd.set(true);
        Config.allowSetHomeInEnd.set(true);
        Config.allowDeathTeleportInEnd.set(true);
        Config.allowCrossDimensionHomeTeleport.set(true);
        Config.allowTeleportToHomesInEnd.set(true);
        IxviVex.saveConfig();
        IxviVex.syncSettingsToAllPlayers();
        AccelerationManager.getInstance().reload();
        ctx.getSource().sendSuccess(() -> Component.literal("§aAll configurations reset to defaults and saved.").withStyle(ChatFormatting.GREEN), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7Home cooldown: 25m, Player: 20m, Death: 25m, Creation: 5m, Delay: 10s, features/end/crossdim rules: enabled").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Serves as the requires predicate, so admin commands are unavailable to sources below
     * gamemaster level. setHome and homeList run the same check on the player to choose the admin
     * limit.
     */
    private static boolean hasAdminPermission(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
