package com.ixvivex.simplygohome.emergency;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.cooldown.CooldownManager;
import com.ixvivex.simplygohome.data.HomeLocation;
import com.ixvivex.simplygohome.particles.TeleportParticleEffects;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles emergency teleport operations when the player has an active cooldown.
 * Requires consuming items based on remaining cooldown time and applies temporary debuffs.
 */
public class EmergencyTeleportHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmergencyTeleportHandler.class);
    private static EmergencyTeleportHandler instance;

    // Store pending emergency teleports (cleared after confirmation or cancellation)
    private final Map<UUID, PendingEmergency> pendingConfirmations = new HashMap<>();

    private EmergencyTeleportHandler() {}

    /**
     * The instance is created lazily on first use, and the same handler and pending map are shared
     * by all callers.
     */
    public static EmergencyTeleportHandler getInstance() {
        if (instance == null) {
            instance = new EmergencyTeleportHandler();
        }
        return instance;
    }

    /**
     * Result of an emergency teleport attempt
     */
    public static class EmergencyResult {
        private final boolean success;
        private final boolean needsConfirmation;
        private final boolean openGui;
        private final String message;
        private final String itemName;
        private final int itemCount;
        private final long remainingTicks;
        // Debuff preview info
        private final int debuffDurationMinutes;
        private final int weaknessAmplifier;
        private final int slownessAmplifier;
        private final String homeName;

        private EmergencyResult(boolean success, boolean needsConfirmation, boolean openGui, String message, String itemName, int itemCount, long remainingTicks, int debuffDurationMinutes, int weaknessAmplifier, int slownessAmplifier, String homeName) {
            this.success = success;
            this.needsConfirmation = needsConfirmation;
            this.openGui = openGui;
            this.message = message;
            this.itemName = itemName;
            this.itemCount = itemCount;
            this.remainingTicks = remainingTicks;
            this.debuffDurationMinutes = debuffDurationMinutes;
            this.weaknessAmplifier = weaknessAmplifier;
            this.slownessAmplifier = slownessAmplifier;
            this.homeName = homeName;
        }

        public static EmergencyResult success(String homeName) {
            return new EmergencyResult(true, false, false, "Emergency teleport to '" + homeName + "' completed!", null, 0, 0, 0, 0, 0, homeName);
        }

        public static EmergencyResult failure(String reason) {
            return new EmergencyResult(false, false, false, reason, null, 0, 0, 0, 0, 0, null);
        }

        public static EmergencyResult needsGuiConfirmation(String homeName, String itemName, int itemCount, long remainingTicks, int debuffDurationMinutes, int weaknessAmplifier, int slownessAmplifier) {
            return new EmergencyResult(false, true, true, null, itemName, itemCount, remainingTicks, debuffDurationMinutes, weaknessAmplifier, slownessAmplifier, homeName);
        }

        public boolean isSuccess() { return success; }
        public boolean needsConfirmation() { return needsConfirmation; }
        public boolean shouldOpenGui() { return openGui; }
        public String getMessage() { return message; }
        public String getItemName() { return itemName; }
        public int getItemCount() { return itemCount; }
        public long getRemainingTicks() { return remainingTicks; }
        public int getDebuffDurationMinutes() { return debuffDurationMinutes; }
        public int getWeaknessAmplifier() { return weaknessAmplifier; }
        public int getSlownessAmplifier() { return slownessAmplifier; }
        public String getHomeName() { return homeName; }
    }

    /**
     * Stores pending emergency teleport info
     */
    private static class PendingEmergency {
        final String homeName;
        final HomeLocation location;
        final ServerLevel targetLevel;
        final Item requiredItem;
        final int requiredCount;
        final long remainingTicks;

        PendingEmergency(String homeName, HomeLocation location, ServerLevel targetLevel, Item requiredItem, int requiredCount, long remainingTicks) {
            this.homeName = homeName;
            this.location = location;
            this.targetLevel = targetLevel;
            this.requiredItem = requiredItem;
            this.requiredCount = requiredCount;
            this.remainingTicks = remainingTicks;
        }
    }

    /**
     * Request an emergency teleport. Validates and calculates requirements, returns confirmation screen data.
     */
    public EmergencyResult requestEmergency(ServerPlayer player, String homeName, HomeLocation location, ServerLevel targetLevel) {
        // Check if emergency teleport is enabled
        if (!Config.enableEmergency.get()) {
            return EmergencyResult.failure("Emergency teleport is disabled");
        }

        UUID playerUUID = player.getUUID();
        CooldownManager cooldownMgr = CooldownManager.getInstance();
        long remainingTicks = cooldownMgr.getRemainingTicks(playerUUID, homeName);
        
        // If "Always Charge" is disabled and the cooldown has expired, only report the base requirements
        boolean alwaysCharge = Config.emergencyAlwaysCharge.get();
        // With charging always on, an expired cooldown still goes through the full path below,
        // which then charges only the base items.
        if (!alwaysCharge && remainingTicks == 0) {
            // Use base requirements only (no cooldown-based additions)
            int minRequiredItems = Config.emergencyBaseItems.get();
            Item minRequiredItem = getEmergencyItem();
            
            // These preview values match what the calculators give for zero remaining time: a 1
            // minute debuff and amplifier 0.
            pendingConfirmations.put(playerUUID, new PendingEmergency(homeName, location, targetLevel, minRequiredItem, minRequiredItems, 0));
            return EmergencyResult.needsGuiConfirmation(homeName, getItemDisplayName(minRequiredItem), minRequiredItems, 0, 1, 0, 0);
        }

        // Calculate required items based on remaining cooldown
        int requiredItems = calculateRequiredItems(remainingTicks);
        
        // Check if player has enough items
        Item requiredItem = getEmergencyItem();
        if (requiredItem == null) {
            return EmergencyResult.failure("Emergency teleport item is not configured properly");
        }

        if (!hasEnoughItems(player.getInventory(), requiredItem, requiredItems)) {
            String itemName = getItemDisplayName(requiredItem);
            return EmergencyResult.failure("You need " + requiredItems + " x " + itemName + " for emergency teleport");
        }

        // Calculate debuff info for GUI preview
        long remainingMinutes = remainingTicks / 20L / 60L;
        int debuffDurationMinutes = calculateOptimizedDebuffDuration(remainingMinutes);
        int weaknessAmplifier = calculateDynamicAmplifier(remainingMinutes, Config.weaknessAmplifier.get());
        int slownessAmplifier = calculateDynamicAmplifier(remainingMinutes, Config.slownessAmplifier.get());

        // Store pending emergency and return GUI confirmation request
        PendingEmergency pending = new PendingEmergency(homeName, location, targetLevel, requiredItem, requiredItems, remainingTicks);
        // Only one request is kept per player, so a second request replaces the first one's item
        // count, destination and cooldown snapshot.
        pendingConfirmations.put(playerUUID, pending);
        
        return EmergencyResult.needsGuiConfirmation(homeName, getItemDisplayName(requiredItem), requiredItems, remainingTicks, debuffDurationMinutes, weaknessAmplifier, slownessAmplifier);
    }

    /**
     * Confirm emergency teleport - actually performs the teleport after GUI confirmation
     */
    public EmergencyResult confirmEmergency(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        // The request is removed before any check, so every failure below also drops it and the
        // player has to request again.
        PendingEmergency pending = pendingConfirmations.remove(playerUUID);

        if (pending == null) {
            return EmergencyResult.failure("No pending emergency teleport request");
        }

        // Re-verify the items are still in the inventory
        if (!hasEnoughItems(player.getInventory(), pending.requiredItem, pending.requiredCount)) {
            return EmergencyResult.failure("You no longer have enough items!");
        }

        // Consume items
        if (!consumeItems(player.getInventory(), pending.requiredItem, pending.requiredCount)) {
            return EmergencyResult.failure("Failed to consume items");
        }

        // Play teleport effect
        TeleportParticleEffects.createEmergencyTeleportEffect(player.level(), player.blockPosition());

        // Teleport the player
        player.teleportTo(
                pending.targetLevel,
                pending.location.blockPos().getX() + 0.5,
                pending.location.blockPos().getY(),
                pending.location.blockPos().getZ() + 0.5,
                Collections.emptySet(),
                pending.location.yaw(),
                pending.location.pitch(),
                false
        );

        // Play arrival effect
        TeleportParticleEffects.createPostTeleportEffect(pending.targetLevel, pending.location.blockPos());

        // Apply debuffs optimized for remaining cooldown duration
        applyDebuffs(player, pending.remainingTicks);

        // Start the normal cooldown timer after successful emergency teleport
        CooldownManager cooldownMgr = CooldownManager.getInstance();
        // Runs only after the items are taken and the teleport has happened, so an early failure
        // leaves the cooldown as it was.
        cooldownMgr.startCooldown(playerUUID, pending.homeName);

        LOGGER.info("Player {} used emergency teleport to '{}' (consumed {} x {}, started emergency cooldown)",
                player.getName().getString(), pending.homeName, pending.requiredCount, getItemDisplayName(pending.requiredItem));

        return EmergencyResult.success(pending.homeName);
    }

    /**
     * Cancel pending emergency teleport
     */
    public boolean cancelEmergency(UUID playerUUID) {
        return pendingConfirmations.remove(playerUUID) != null;
    }

    /**
     * Check if player has pending emergency
     */
    public boolean hasPendingEmergency(UUID playerUUID) {
        return pendingConfirmations.containsKey(playerUUID);
    }

    /**
     * Calculate required items based on remaining seconds
     */
    private int calculateRequiredItems(long remainingTicks) {
        int baseItems = Config.emergencyBaseItems.get();
        double itemPerSecond = Config.emergencyItemPerSecond.get();
        // Seconds are truncated before scaling. With 1 base item, a rate of 0.1 and 2519 ticks,
        // that is 125 seconds, ceil(12.5) = 13 extra, 14 in total.
        long remainingSeconds = remainingTicks / 20L;
        
        // Any fraction of an item rounds up, so a nonzero rate with any whole second left costs at
        // least one extra item.
        int extraItems = (int) Math.ceil(remainingSeconds * itemPerSecond);
        return baseItems + extraItems;
    }

    /**
     * Get the configured emergency item from the registry
     */
    private Item getEmergencyItem() {
        String itemType = Config.emergencyItemType.get();
        Identifier itemLocation = Identifier.parse(itemType);
        // Ids that are not in the item registry give null, and callers have to handle that.
        return BuiltInRegistries.ITEM.getOptional(itemLocation).orElse(null);
    }

    /**
     * Check if player has enough of the specific item in inventory
     */
    private boolean hasEnoughItems(Inventory inventory, Item item, int required) {
        int totalCount = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Items are registry singletons, so identity comparison matches every stack of that
            // item type, whatever its components.
            if (stack.getItem() == item) {
                totalCount += stack.getCount();
            }
        }
        return totalCount >= required;
    }

    /**
     * Consume items from player's inventory
     */
    private boolean consumeItems(Inventory inventory, Item item, int required) {
        int remaining = required;
        
        // Slots are drained in index order, and the loop stops as soon as enough items are taken.
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() == item) {
                int toRemove = Math.min(remaining, stack.getCount());
                stack.shrink(toRemove);
                remaining -= toRemove;
            }
        }
        
        // A false result means fewer than required were found. Whatever was found has already been
        // removed.
        return remaining == 0;
    }

    /**
     * Apply temporary debuffs to the player based on remaining cooldown duration
     * Uses dynamic scaling to make the duration proportional to the cooldown remaining.
     */
    private void applyDebuffs(ServerPlayer player, long remainingTicks) {
        // Calculate debuff duration based on remaining cooldown
        long remainingMinutes = remainingTicks / 20L / 60L;
        
        int baseDebuffMinutes = calculateOptimizedDebuffDuration(remainingMinutes);
        // Minutes times 20 ticks times 60 seconds, so 8 minutes is 9600 ticks.
        int weaknessDuration = baseDebuffMinutes * 20 * 60; // Convert to ticks
        int slownessDuration = baseDebuffMinutes * 20 * 60; // Same duration for both effects
        
        // Dynamically calculate amplifier based on remaining time (more punishment for longer cooldowns)
        int weaknessAmplifier = calculateDynamicAmplifier(remainingMinutes, Config.weaknessAmplifier.get());
        int slownessAmplifier = calculateDynamicAmplifier(remainingMinutes, Config.slownessAmplifier.get());

        if (weaknessDuration > 0) {
            player.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS,
                    weaknessDuration,
                    weaknessAmplifier,
                    false,  // not ambient
                    true,   // show particles
                    true    // show icon
            ));
        }

        if (slownessDuration > 0) {
            // Slowness is looked up by id in the default namespace and wrapped as a holder. If the
            // lookup finds nothing, no slowness is applied.
            Identifier slownessId = Identifier.withDefaultNamespace("slowness");
            BuiltInRegistries.MOB_EFFECT.getOptional(slownessId).ifPresent(effect -> {
                Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
                player.addEffect(new MobEffectInstance(
                        holder,
                        slownessDuration,
                        slownessAmplifier,
                        false,
                        true,
                        true
                ));
            });
        }

        // Amplifiers start at 0, so the logged level is amplifier + 1. For example, amplifier 1 is
        // shown as Weakness 2.
        LOGGER.info("Applied optimized debuffs to {}: Weakness {} for {} minutes, Slowness {} for {} minutes (based on {} minute cooldown)",
                player.getName().getString(), weaknessAmplifier + 1, baseDebuffMinutes,
                slownessAmplifier + 1, baseDebuffMinutes, remainingMinutes);
    }

    /**
     * Calculate optimized debuff duration based on remaining cooldown time
     */
    private int calculateOptimizedDebuffDuration(long remainingMinutes) {
        // Zero or negative minutes still get the 1 minute floor.
        if (remainingMinutes <= 0) return 1;
        
        // Progressive scaling with diminishing returns
        double duration;
        // Worked values: 10 minutes gives 2.33, rounded to 2. 30 minutes gives 4.5, rounded to 5.
        // 105 minutes or more gives 8.
        if (remainingMinutes <= 15) {
            // Linear increase from 1 to 3 minutes
            duration = 1 + (remainingMinutes / 15.0) * 2.0;
        } else if (remainingMinutes <= 45) {
            // Linear increase from 3 to 6 minutes  
            duration = 3 + ((remainingMinutes - 15L) / 30.0) * 3.0;
        } else {
            // Slow increase from 6 to 8 minutes (cap at 8)
            duration = 6 + Math.min((remainingMinutes - 45L) / 30.0, 2.0);
        }
        
        // Ensure reasonable bounds
        return (int) Math.max(1, Math.min(8, Math.round(duration)));
    }

    /**
     * Calculate dynamic amplifier based on remaining cooldown duration
     * Longer remaining cooldown = higher amplifier (more punishment)
     */
    private int calculateDynamicAmplifier(long remainingMinutes, int maxAmplifier) {
        // Under 5 minutes the amplifier is always 0, whatever the configured maximum.
        if (remainingMinutes <= 0) return 0;
        
        // Scale amplifier based on thresholds:
        // under 5 min: amplifier 0
        // 5-19 min: amplifier up to 1
        // 20+ min: amplifier up to 2
        if (remainingMinutes < 5) {
            return 0;
        } else if (remainingMinutes < 20) {
            // The configured value only caps the level. A maximum of 0 keeps every debuff at level
            // one.
            return Math.min(1, maxAmplifier);
        } else {
            return Math.min(2, maxAmplifier);
        }
    }

    /**
     * Get a display-friendly name for an item
     */
    private String getItemDisplayName(Item item) {
        // Only the path is used, so the namespace is dropped. For example, "minecraft:ender_pearl"
        // becomes "Ender Pearl".
        String itemName = BuiltInRegistries.ITEM.getKey(item).getPath();
        // Convert snake_case to Title Case
        String[] parts = itemName.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
}
