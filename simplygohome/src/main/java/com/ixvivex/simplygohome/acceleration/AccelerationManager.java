/*
 * Lets a server player spend items to cut the remaining cooldown on one of their homes. A single
 * lazily created instance holds a recipe list built from config, and the list stays empty while
 * acceleration is disabled. accelerate checks, in order, that the feature is on, that the recipe
 * exists and that the home is on cooldown. It then prices the recipe by the share of the
 * configured default cooldown (seconds × 20 ticks) still left, checks and takes the items, and
 * asks CooldownManager to cut the remaining time. Each path returns an AccelerationResult whose
 * message is meant for the player.
 */
package com.ixvivex.simplygohome.acceleration;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.cooldown.CooldownManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccelerationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccelerationManager.class);
    private static AccelerationManager instance;
    /**
     * Rebuilt by initializeRecipes on construction and on reload; because it is empty while
     * acceleration is off, getRecipe returns null for any id in that state.
     */
    private final List<AccelerationRecipe> recipes = new ArrayList<>();

    private AccelerationManager() {
        initializeRecipes();
    }

    public static AccelerationManager getInstance() {
        if (instance == null) {
            instance = new AccelerationManager();
        }
        return instance;
    }

    private void initializeRecipes() {
        // Clearing first keeps reload from adding a second copy of each recipe.
        recipes.clear();

        // Returning here leaves the list empty, so every recipe lookup fails until a reload with
        // the feature enabled.
        if (!Config.enableAcceleration.get()) {
            return;
        }

        // All recipes reduce 50% of remaining cooldown
        double defaultPercentage = 0.50; // 50% reduction

        recipes.add(new AccelerationRecipe("ender_pearl_accel",
            "minecraft:ender_pearl",
            Config.accelerationEnderPearlCount.get(),
            defaultPercentage));

        recipes.add(new AccelerationRecipe("gold_accel",
            "minecraft:gold_ingot",
            Config.accelerationGoldCount.get(),
            defaultPercentage));

        recipes.add(new AccelerationRecipe("amethyst_accel",
            "minecraft:amethyst_shard",
            Config.accelerationAmethystCount.get(),
            defaultPercentage));

        LOGGER.info("Loaded {} acceleration recipes ({}% reduction each)", recipes.size(), (int)(defaultPercentage * 100));
    }

    public List<AccelerationRecipe> getRecipes() {
        // A copy, so callers cannot add or remove recipes in the manager's own list.
        return new ArrayList<>(recipes);
    }

    public AccelerationRecipe getRecipe(String id) {
        // The id match ignores case, and the first matching recipe wins; null when nothing
        // matches, which accelerate reports as an invalid recipe id.
        return recipes.stream()
            .filter(r -> r.getId().equalsIgnoreCase(id))
            .findFirst()
            .orElse(null);
    }

    /**
     * Calculate how many items are needed based on remaining cooldown
     * Full cooldown remaining = base price, less remaining = proportionally cheaper
     */
    public int calculateRequiredItems(AccelerationRecipe recipe, long remainingTicks, long totalCooldownTicks) {
        // A zero or negative total would make the ratio infinite or meaningless, so the unscaled
        // base count is charged instead.
        if (totalCooldownTicks <= 0) {
            return recipe.getBaseItemCount(); // No known total, use base price
        }

        // Calculate ratio of remaining time to total cooldown
        double ratio = (double) remainingTicks / totalCooldownTicks;

        // More remaining time = more items needed
        int requiredItems = (int) Math.ceil(recipe.getBaseItemCount() * ratio);

        // Example: base 8 with 300 of 1200 ticks left gives ratio 0.25 and ceil(2.0) = 2 items; 10
        // of 1200 gives ceil(0.067) = 1. If the remaining time exceeds the default total, the
        // ratio passes 1 and the price rises above the base count.
        return Math.max(1, requiredItems); // At least 1 item
    }

    /**
     * Accelerate a player's home cooldown using an item
     * Reduces the recipe's percentage of remaining cooldown time
     */
    public AccelerationResult accelerate(ServerPlayer player, String homeName, String recipeId) {
        // Checks run from cheapest to costliest, and no items are touched until the home is known
        // to be on cooldown.
        if (!Config.enableAcceleration.get()) {
            return AccelerationResult.failure("Acceleration system is disabled");
        }

        AccelerationRecipe recipe = getRecipe(recipeId);
        if (recipe == null) {
            return AccelerationResult.failure("Invalid recipe ID: " + recipeId);
        }

        UUID playerUUID = player.getUUID();
        CooldownManager cooldownMgr = CooldownManager.getInstance();

        // Check if home is on cooldown
        if (!cooldownMgr.isOnCooldown(playerUUID, homeName)) {
            return AccelerationResult.failure("Home '" + homeName + "' is not on cooldown");
        }

        // Get remaining cooldown time
        long remainingBefore = cooldownMgr.getRemainingTicks(playerUUID, homeName);

        // Get total cooldown duration (for ratio calculation)
        long totalCooldown = Config.defaultCooldownSeconds.get() * 20L; // Default full cooldown

        // Calculate required items based on remaining cooldown ratio
        int requiredCount = calculateRequiredItems(recipe, remainingBefore, totalCooldown);

        // Check if player has required items
        if (!recipe.hasRequiredItems(player.getInventory(), requiredCount)) {
            // The presence check comes before consumption, so a player who lacks enough items is
            // refused before any are removed.
            return AccelerationResult.failure("You need " + requiredCount + " x " + recipe.getDisplayName());
        }

        // Consume items
        if (!recipe.consumeItems(player.getInventory(), requiredCount)) {
            return AccelerationResult.failure("Failed to consume items");
        }

        // Apply percentage-based cooldown reduction
        boolean success = cooldownMgr.accelerateCooldownByPercentage(
            playerUUID,
            homeName,
            recipe.getReductionPercentage()
        );

        if (!success) {
            return AccelerationResult.failure("Failed to accelerate cooldown");
        }

        // Calculate time saved
        long remainingAfter = cooldownMgr.getRemainingTicks(playerUUID, homeName);
        // The saving is measured from the cooldown manager after the cut rather than computed from
        // the percentage, so it reports what was actually applied; 1000 ticks before and 500 after
        // reports 500.
        long actualReduction = remainingBefore - remainingAfter;

        LOGGER.info("Player {} accelerated home '{}' using {} x {} (reduced {} ticks)",
            player.getName().getString(), homeName, requiredCount, recipeId, actualReduction);

        return AccelerationResult.success(recipe, requiredCount, actualReduction, remainingAfter);
    }

    /**
     * Immutable outcome of one accelerate call; failures carry a null recipe and zero tick counts,
     * so check isSuccess before using getRecipe.
     */
    public static class AccelerationResult {
        private final boolean success;
        private final String message;
        private final AccelerationRecipe recipe;
        private final long ticksReduced;
        private final long remainingTicks;

        private AccelerationResult(boolean success, String message, AccelerationRecipe recipe, long ticksReduced, long remainingTicks) {
            this.success = success;
            this.message = message;
            this.recipe = recipe;
            this.ticksReduced = ticksReduced;
            this.remainingTicks = remainingTicks;
        }

        public static AccelerationResult success(AccelerationRecipe recipe, int itemsConsumed, long ticksReduced, long remainingTicks) {
            String timeReduced = CooldownManager.getInstance().formatTime(ticksReduced);
            // A remaining time of zero or less is shown as "None" rather than passed to
            // formatTime.
            String timeRemaining = remainingTicks > 0 ? CooldownManager.getInstance().formatTime(remainingTicks) : "None";
            // A reduction percentage of 0.50 becomes 50, which the format prints as "50%".
            int percentage = (int)(recipe.getReductionPercentage() * 100);
            String message = String.format("Consumed %d x %s. Reduced cooldown by %d%% (%s). Remaining: %s",
                itemsConsumed, recipe.getDisplayName(), percentage, timeReduced, timeRemaining);
            return new AccelerationResult(true, message, recipe, ticksReduced, remainingTicks);
        }

        public static AccelerationResult failure(String reason) {
            return new AccelerationResult(false, reason, null, 0, 0);
        }

        public boolean isSuccess() { return success; }
        public String getMessage() { return message; }
        public AccelerationRecipe getRecipe() { return recipe; }
        public long getTicksReduced() { return ticksReduced; }
        public long getRemainingTicks() { return remainingTicks; }
    }

    // Reload recipes from the current config
    public void reload() {
        // Re-reads the enable flag and the three item counts from config; the 50% reduction is
        // fixed in initializeRecipes.
        initializeRecipes();
    }
}
