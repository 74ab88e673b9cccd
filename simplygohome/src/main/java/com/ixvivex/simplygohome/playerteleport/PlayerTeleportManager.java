/*
 * Keeps the state and rules for player-to-player teleport requests: one pending request per
 * target, an expiry deadline, a shared cooldown for the requester, and item recipes that shorten
 * that cooldown. A request goes from sendRequest into the two maps keyed by the target's UUID, and
 * leaves through acceptRequest, denyRequest or checkExpiredRequests, which remove the entries from
 * both. Accepting hands the move to TeleportDelayManager; the cooldown starts only when the
 * delayed action actually runs. Cooldowns are written through HomeStorage and read through
 * CooldownManager under the reserved name PLAYER_TP_HOME_NAME, and every change is pushed to the
 * client with a PlayerTeleportCooldownPacket.
 */
package com.ixvivex.simplygohome.playerteleport;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.HomeCooldownData;
import com.ixvivex.simplygohome.data.HomeStorage;
import com.ixvivex.simplygohome.network.FabricNetwork;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownPacket;
import com.ixvivex.simplygohome.particles.TeleportParticleEffects;
import com.ixvivex.simplygohome.teleport.TeleportDelayManager;
import com.ixvivex.simplygohome.util.DimensionRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerTeleportManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerTeleportManager.class);
    /**
     * Created lazily by getInstance and then shared, so the pending-request maps persist between
     * calls.
     */
    private static PlayerTeleportManager instance;

    /**
     * Reserved home name used only as the cooldown key for player teleports, so they share the
     * per-home cooldown storage without clashing with a real home.
     */
    public static final String PLAYER_TP_HOME_NAME = "_player_teleport_";

    /**
     * 120 seconds at 20 ticks per second, which is 2400 ticks; multiplied by 50 ms per tick it
     * becomes a 120000 ms deadline.
     */
    private static final long REQUEST_TIMEOUT_TICKS = 120 * 20;

    /**
     * Keyed by the target's UUID, so a target holds at most one incoming request, while a
     * requester may have requests open with several targets.
     */
    private final Map<UUID, TeleportRequest> pendingRequests = new HashMap<>();
    /**
     * Absolute wall-clock deadlines in milliseconds, keyed the same way as pendingRequests;
     * checkExpiredRequests scans this map instead of the request timestamps.
     */
    private final Map<UUID, Long> requestTimeouts = new HashMap<>();
    private final List<TpAccelerationRecipe> accelerationRecipes = new ArrayList<>();

    private PlayerTeleportManager() {

        // Recipes are built here, so an item id missing from the registry throws while the
        // singleton is first created.
        initializeAccelerationRecipes();
    }

    public static PlayerTeleportManager getInstance() {
        if (instance == null) {
            instance = new PlayerTeleportManager();
        }
        return instance;
    }

    private void initializeAccelerationRecipes() {
        accelerationRecipes.clear();
        // Each recipe takes 600 seconds off, which is 12000 ticks once the recipe constructor
        // converts it.
        accelerationRecipes.add(new TpAccelerationRecipe("ender_pearl_tp_accel", "minecraft:ender_pearl", 4, 600));
        accelerationRecipes.add(new TpAccelerationRecipe("gold_tp_accel", "minecraft:gold_ingot", 8, 600));
        accelerationRecipes.add(new TpAccelerationRecipe("lapis_lazuli_tp_accel", "minecraft:lapis_lazuli", 32, 600));
        accelerationRecipes.add(new TpAccelerationRecipe("emerald_tp_accel", "minecraft:emerald", 6, 600));
        LOGGER.info("Loaded {} player teleport acceleration recipes", accelerationRecipes.size());
    }

    /**
     * Checks run in order: requester cooldown, dimension rules, then whether the target already
     * has a request. The first check that fails decides the result.
     */
    public TpResult sendRequest(ServerPlayer requester, ServerPlayer target) {
        UUID requesterUUID = requester.getUUID();
        UUID targetUUID = target.getUUID();

        CooldownManager cooldownMgr = CooldownManager.getInstance();
        if (cooldownMgr.isOnCooldown(requesterUUID, PLAYER_TP_HOME_NAME)) {
            long remainingTicks = cooldownMgr.getRemainingTicks(requesterUUID, PLAYER_TP_HOME_NAME);
            // Resends the remaining cooldown so the requester's client display matches the
            // refusal.
            syncCooldownToPlayer(requester);
            return TpResult.onCooldown(remainingTicks);
        }

        if (!DimensionRules.canTpaBetween(requester.level(), target.level())) {
            // The cross-dimension check failed; this asks whether the target's dimension itself is
            // the reason, to pick a more specific message.
            if (!DimensionRules.canTpaToPlayerIn(target.level())) {
                return TpResult.failure("Teleport requests to players in The End are disabled by the server");
            }
            return TpResult.failure(DimensionRules.crossDimensionBlockedMessage());
        }

        // A second request to the same target is refused rather than replacing the first, so the
        // original requester keeps their slot.
        if (pendingRequests.containsKey(targetUUID)) {
            return TpResult.failure("Player " + target.getName().getString() + " already has a pending request");
        }

        TeleportRequest request = new TeleportRequest(
            requesterUUID,
            requester.getName().getString(),
            targetUUID,
            System.currentTimeMillis()
        );

        pendingRequests.put(targetUUID, request);

        // Stored next to the request's own timestamp: the deadline drives checkExpiredRequests,
        // and the timestamp is rechecked in acceptRequest.
        long timeoutTime = System.currentTimeMillis() + (REQUEST_TIMEOUT_TICKS * 50);
        requestTimeouts.put(targetUUID, timeoutTime);

        LOGGER.info("Player {} sent teleport request to {}", requester.getName().getString(), target.getName().getString());
        return TpResult.requestSent(target.getName().getString());
    }

    /**
     * The request is removed before any check, so each failure below also discards it and the
     * requester has to send a new one.
     */
    public TpResult acceptRequest(ServerPlayer acceptor, MinecraftServer server) {
        UUID acceptorUUID = acceptor.getUUID();
        TeleportRequest request = pendingRequests.remove(acceptorUUID);

        if (request == null) {
            return TpResult.failure("You have no pending teleport requests");
        }

        requestTimeouts.remove(acceptorUUID);

        // Converts milliseconds to ticks at 50 ms each; for example, 130000 ms gives 2600 ticks,
        // which is more than 2400, so the request counts as expired even if checkExpiredRequests
        // has not run yet.
        long elapsedTicks = (System.currentTimeMillis() - request.timestamp) / 50;
        if (elapsedTicks > REQUEST_TIMEOUT_TICKS) {
            return TpResult.failure("The teleport request has expired");
        }

        ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterUUID);
        if (requester == null) {
            return TpResult.failure("The requesting player is no longer online");
        }

        CooldownManager cooldownMgr = CooldownManager.getInstance();
        // The requester's cooldown is checked again because it may have been set after the request
        // was sent.
        if (cooldownMgr.isOnCooldown(request.requesterUUID, PLAYER_TP_HOME_NAME)) {
            long remainingTicks = cooldownMgr.getRemainingTicks(request.requesterUUID, PLAYER_TP_HOME_NAME);
            syncCooldownToPlayer(requester);
            return TpResult.requesterOnCooldown(request.requesterName, remainingTicks);
        }

        // Dimensions are checked again because either player may have moved since the request was
        // sent.
        if (!DimensionRules.canTpaBetween(requester.level(), acceptor.level())) {
            if (!DimensionRules.canTpaToPlayerIn(acceptor.level())) {
                return TpResult.failure("Teleport requests to players in The End are disabled by the server");
            }
            return TpResult.failure(DimensionRules.crossDimensionBlockedMessage());
        }

        // Runs through TeleportDelayManager, which returns false when the requester already has a
        // teleport in progress. The lambda reads the acceptor's position when it runs, so after a
        // delay the requester lands where the acceptor is at that moment.
        boolean started = TeleportDelayManager.getInstance().startTeleport(requester, "Player Teleport", () -> {
            TeleportParticleEffects.createPreTeleportEffect(requester.level(), requester.blockPosition());

            requester.teleportTo(
                acceptor.level(),
                acceptor.getX(),
                acceptor.getY(),
                acceptor.getZ(),
                Collections.emptySet(),
                acceptor.getYRot(),
                acceptor.getXRot(),
                false
            );

            TeleportParticleEffects.createPostTeleportEffect(acceptor.level(), acceptor.blockPosition());

            // The cooldown starts only after the move, so a delayed teleport that never runs
            // starts no cooldown.
            startPlayerTeleportCooldown(requester);

            LOGGER.info("Player {} teleported to {} via player teleport", request.requesterName, acceptor.getName().getString());
        });

        if (!started) {
            return TpResult.failure("You already have a teleport in progress! Please wait or cancel the current one.");
        }

        // A zero-second delay is reported as an immediate success; any other delay is reported as
        // started.
        if (Config.teleportDelaySeconds.get() == 0) {
            return TpResult.teleportSuccess(request.requesterName);
        }
        return TpResult.teleportStarted(request.requesterName);
    }

    /**
     * Takes only the UUID, so it works for any target, online or not. The request and its deadline
     * are both removed so neither map keeps a stale entry.
     */
    public TpResult denyRequest(UUID targetUUID) {
        TeleportRequest request = pendingRequests.remove(targetUUID);

        if (request == null) {
            return TpResult.failure("You have no pending teleport requests");
        }

        requestTimeouts.remove(targetUUID);
        LOGGER.info("Player {} denied teleport request from {}", targetUUID, request.requesterName);
        return TpResult.requestDenied(request.requesterName);
    }

    /**
     * Returns null when the target has no request. The entry stays in the map.
     */
    public TeleportRequest getPendingRequest(UUID targetUUID) {
        return pendingRequests.get(targetUUID);
    }

    /**
     * Draws a ring of 50 portal particle bursts at radius 1 around the point, each at a random
     * height from 0 to 2; for example, i = 25 gives angle π and offsets (-1, 0). It then adds 20
     * single end-rod particles scattered over a 2 by 2 square.
     */
    private void spawnTeleportParticles(ServerLevel level, double x, double y, double z) {
        int particleCount = 50;

        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * i / particleCount;
            double radius = 1.0;

            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = Math.random() * 2;

            level.sendParticles(
                ParticleTypes.PORTAL,
                x + offsetX,
                y + offsetY,
                z + offsetZ,
                3,
                0.1, 0.1, 0.1,
                0.5
            );
        }

        for (int i = 0; i < 20; i++) {
            double offsetX = (Math.random() - 0.5) * 2;
            double offsetZ = (Math.random() - 0.5) * 2;
            double offsetY = Math.random() * 2;

            level.sendParticles(
                ParticleTypes.END_ROD,
                x + offsetX,
                y + offsetY,
                z + offsetZ,
                1,
                0.0, 0.0, 0.0,
                0.1
            );
        }
    }

    private void startPlayerTeleportCooldown(ServerPlayer player) {
        UUID playerUUID = player.getUUID();

        // Converts the configured seconds to ticks; for example, 300 seconds becomes 6000 ticks.
        long cooldownDuration = Config.playerTeleportCooldownSeconds.get() * 20L;
        HomeCooldownData cooldownData = new HomeCooldownData(cooldownDuration);

        // Written under PLAYER_TP_HOME_NAME, the same key that the CooldownManager queries in this
        // class read.
        HomeStorage.getInstance().setCooldown(playerUUID, PLAYER_TP_HOME_NAME, cooldownData);

        LOGGER.debug("Started player teleport cooldown for {} with duration {} ticks ({} seconds)",
            playerUUID, cooldownDuration, Config.playerTeleportCooldownSeconds.get());

        syncCooldownToPlayer(player);
    }

    public void syncCooldownToPlayer(ServerPlayer player) {
        CooldownManager cooldownMgr = CooldownManager.getInstance();
        // The remaining ticks are sent even when they are zero, which lets the client clear its
        // display once the cooldown is over.
        long remaining = cooldownMgr.getRemainingTicks(player.getUUID(), PLAYER_TP_HOME_NAME);
        FabricNetwork.sendToPlayer(player, new PlayerTeleportCooldownPacket(remaining));
    }

    public void checkExpiredRequests(MinecraftServer server) {
        long currentTime = System.currentTimeMillis();

        // Expired keys are gathered first and removed in a second loop, because removing entries
        // from requestTimeouts while iterating its entry set would throw
        // ConcurrentModificationException.
        List<UUID> expiredTargets = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : requestTimeouts.entrySet()) {
            UUID targetUUID = entry.getKey();
            long timeoutTime = entry.getValue();

            if (currentTime >= timeoutTime) {
                expiredTargets.add(targetUUID);
            }
        }

        for (UUID targetUUID : expiredTargets) {
            TeleportRequest request = pendingRequests.remove(targetUUID);
            requestTimeouts.remove(targetUUID);

            // A deadline can exist without a request if the two maps drift apart; then the entry
            // is dropped silently.
            if (request != null) {
                ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterUUID);
                ServerPlayer target = server.getPlayerList().getPlayer(targetUUID);

                // Falls back to the UUID text when the target is offline, so the requester's
                // message and the log still name someone.
                String targetName = target != null ? target.getName().getString() : targetUUID.toString();

                if (requester != null) {
                    requester.sendSystemMessage(Component.literal(
                        "§cYour teleport request to " + targetName + " has expired."));
                }

                if (target != null) {
                    target.sendSystemMessage(Component.literal(
                        "§cTeleport request from " + request.requesterName + " has expired."));
                }

                LOGGER.info("Teleport request from {} to {} expired after {} seconds",
                    request.requesterName, targetName, REQUEST_TIMEOUT_TICKS / 20);
            }
        }
    }

    @Deprecated
    public void clearExpiredRequests() {
        long currentTime = System.currentTimeMillis();
        pendingRequests.entrySet().removeIf(entry -> {
            TeleportRequest request = entry.getValue();
            long elapsedTicks = (currentTime - request.timestamp) / 50;
            return elapsedTicks > REQUEST_TIMEOUT_TICKS;
        });
    }


    /**
     * Immutable record of one request. The timestamp is System.currentTimeMillis() at send time,
     * and requesterName is captured then, so messages can name the requester after they log off.
     */
    public static class TeleportRequest {
        public final UUID requesterUUID;
        public final String requesterName;
        public final UUID targetUUID;
        public final long timestamp;

        public TeleportRequest(UUID requesterUUID, String requesterName, UUID targetUUID, long timestamp) {
            this.requesterUUID = requesterUUID;
            this.requesterName = requesterName;
            this.targetUUID = targetUUID;
            this.timestamp = timestamp;
        }
    }


    public List<TpAccelerationRecipe> getAccelerationRecipes() {
        // Returns a copy, so callers cannot add or remove recipes from the manager's list.
        return new ArrayList<>(accelerationRecipes);
    }

    /**
     * Matches ids ignoring case and returns null when no recipe matches, which accelerate turns
     * into a failure result.
     */
    public TpAccelerationRecipe getRecipe(String recipeId) {
        return accelerationRecipes.stream()
            .filter(r -> r.getId().equalsIgnoreCase(recipeId))
            .findFirst()
            .orElse(null);
    }

    /**
     * The order matters: the item check comes before the remaining time is read and the items are
     * taken, so a player without enough items loses nothing.
     */
    public TpResult accelerate(ServerPlayer player, String recipeId) {
        if (!Config.enableAcceleration.get()) {
            return TpResult.failure("Acceleration system is disabled by the server");
        }

        TpAccelerationRecipe recipe = getRecipe(recipeId);
        if (recipe == null) {
            return TpResult.failure("Invalid recipe ID: " + recipeId);
        }

        UUID playerUUID = player.getUUID();
        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // Refuses when no cooldown is active, so items are never spent on nothing.
        if (!cooldownMgr.isOnCooldown(playerUUID, PLAYER_TP_HOME_NAME)) {
            return TpResult.failure("You don't have an active player teleport cooldown");
        }

        if (!recipe.hasRequiredItems(player.getInventory())) {
            return TpResult.failure("You need " + recipe.getCount() + " x " + recipe.getDisplayName());
        }

        long remainingBefore = cooldownMgr.getRemainingTicks(playerUUID, PLAYER_TP_HOME_NAME);

        // consumeItems repeats the item check, so a failure here leaves the inventory unchanged.
        if (!recipe.consumeItems(player.getInventory())) {
            return TpResult.failure("Failed to consume items");
        }

        cooldownMgr.accelerateCooldown(playerUUID, PLAYER_TP_HOME_NAME, recipe.getTimeReductionTicks());

        long remainingAfter = cooldownMgr.getRemainingTicks(playerUUID, PLAYER_TP_HOME_NAME);
        // Measured as before minus after, so the result reports what CooldownManager actually
        // removed rather than the recipe's nominal 12000 ticks. When less time was left than the
        // recipe grants, the difference can be smaller.
        long actualReduction = remainingBefore - remainingAfter;

        LOGGER.info("Player {} accelerated player teleport cooldown using {} (reduced {} ticks)",
            player.getName().getString(), recipeId, actualReduction);

        syncCooldownToPlayer(player);

        return TpResult.accelerationSuccess(recipe, actualReduction, remainingAfter);
    }

    /**
     * Pairs a registered item and a required count with a cooldown reduction. The reduction is
     * given in seconds and stored in ticks.
     */
    public static class TpAccelerationRecipe {
        private final String id;
        private final Item item;
        private final int count;
        private final long timeReductionTicks;
        private final String displayName;

        public TpAccelerationRecipe(String id, String itemId, int count, long timeReductionSeconds) {
            this.id = id;
            this.count = count;
            this.timeReductionTicks = timeReductionSeconds * 20L;

            Identifier itemLocation = Identifier.parse(itemId);
            // Throws IllegalArgumentException for an id missing from the item registry instead of
            // storing a null item.
            this.item = BuiltInRegistries.ITEM.getOptional(itemLocation)
                .orElseThrow(() -> new IllegalArgumentException("Invalid item: " + itemId));

            this.displayName = generateDisplayName();
        }

        /**
         * Builds the label from the item's registry path by capitalising each underscore-separated
         * word; for example, "lapis_lazuli" becomes "Lapis Lazuli".
         */
        private String generateDisplayName() {
            String itemName = BuiltInRegistries.ITEM.getKey(item).getPath();
            String[] parts = itemName.split("_");
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(Character.toUpperCase(part.charAt(0)))
                  .append(part.substring(1));
            }
            return sb.toString();
        }

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public long getTimeReductionTicks() {
            return timeReductionTicks;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Adds up matching stacks across every inventory slot, so for example 5 ingots in one slot
         * and 10 in another count as 15 against a need of 8.
         */
        public boolean hasRequiredItems(Inventory inventory) {
            int totalCount = 0;
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack.getItem() == item) {
                    totalCount += stack.getCount();
                }
            }
            return totalCount >= count;
        }

        /**
         * Takes items in slot order until the count is met; with 5 and 10 ingots and a need of 8,
         * the first stack is emptied and the second is shrunk by 3.
         */
        public boolean consumeItems(Inventory inventory) {
            if (!hasRequiredItems(inventory)) {
                return false;
            }

            int remaining = count;
            for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack.getItem() == item && remaining > 0) {
                    int toRemove = Math.min(remaining, stack.getCount());
                    stack.shrink(toRemove);
                    remaining -= toRemove;
                }
            }

            return remaining == 0;
        }

        public String getDescription() {
            // Whole minutes only, using integer division: 12000 ticks is 600 seconds, which is 10
            // minutes.
            long seconds = timeReductionTicks / 20;
            long minutes = seconds / 60;
            return String.format("%d x %s -> Reduce %d minutes", count, displayName, minutes);
        }
    }

    /**
     * Result returned by every public action. Which fields are meaningful depends on the type:
     * message holds a failure reason, a target name or a requester name; cooldownTicks is set for
     * the two cooldown types; the recipe and both tick counts are set only for
     * ACCELERATION_SUCCESS.
     */
    public static class TpResult {
        private final Type type;
        private final String message;
        private final long cooldownTicks;
        private final TpAccelerationRecipe recipe;
        private final long ticksReduced;
        private final long remainingTicks;

        public enum Type {
            SUCCESS,
            FAILURE,
            ON_COOLDOWN,
            REQUEST_SENT,
            REQUEST_DENIED,
            TELEPORT_SUCCESS,
            TELEPORT_STARTED,
            REQUESTER_ON_COOLDOWN,
            ACCELERATION_SUCCESS
        }

        private TpResult(Type type, String message, long cooldownTicks, TpAccelerationRecipe recipe, long ticksReduced, long remainingTicks) {
            this.type = type;
            this.message = message;
            this.cooldownTicks = cooldownTicks;
            this.recipe = recipe;
            this.ticksReduced = ticksReduced;
            this.remainingTicks = remainingTicks;
        }

        public static TpResult failure(String reason) {
            return new TpResult(Type.FAILURE, reason, 0, null, 0, 0);
        }

        public static TpResult onCooldown(long remainingTicks) {
            return new TpResult(Type.ON_COOLDOWN, null, remainingTicks, null, 0, 0);
        }

        public static TpResult requestSent(String targetName) {
            return new TpResult(Type.REQUEST_SENT, targetName, 0, null, 0, 0);
        }

        public static TpResult requestDenied(String requesterName) {
            return new TpResult(Type.REQUEST_DENIED, requesterName, 0, null, 0, 0);
        }

        public static TpResult teleportSuccess(String requesterName) {
            return new TpResult(Type.TELEPORT_SUCCESS, requesterName, 0, null, 0, 0);
        }

        public static TpResult requesterOnCooldown(String requesterName, long remainingTicks) {
            return new TpResult(Type.REQUESTER_ON_COOLDOWN, requesterName, remainingTicks, null, 0, 0);
        }

        public static TpResult accelerationSuccess(TpAccelerationRecipe recipe, long ticksReduced, long remainingTicks) {
            return new TpResult(Type.ACCELERATION_SUCCESS, null, 0, recipe, ticksReduced, remainingTicks);
        }

        public static TpResult teleportStarted(String requesterName) {
            return new TpResult(Type.TELEPORT_STARTED, requesterName, 0, null, 0, 0);
        }

        public Type getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public long getCooldownTicks() {
            return cooldownTicks;
        }

        public TpAccelerationRecipe getRecipe() {
            return recipe;
        }

        public long getTicksReduced() {
            return ticksReduced;
        }

        public long getRemainingTicks() {
            return remainingTicks;
        }
    }
}
