/*
 * Holds one acceleration recipe: an item resolved from the item registry by id, a base item count,
 * a reduction fraction and a title-cased name built from the item's registry path. Callers test a
 * player's inventory with hasRequiredItems and remove items with consumeItems, which reuses the
 * same total count before shrinking any stack. getDescription formats these values for players.
 */
package com.ixvivex.simplygohome.acceleration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Represents a single acceleration recipe
 */
public class AccelerationRecipe {
    private final String id;
    private final Item item;
    private final int baseItemCount;
    private final double reductionPercentage;
    private final String displayName;

    public AccelerationRecipe(String id, String itemId, int baseCount, double percentage) {
        this.id = id;
        this.baseItemCount = baseCount;
        this.reductionPercentage = percentage;

        // Parse item from registry
        Identifier itemLocation = Identifier.parse(itemId);
        // An id with no registry entry throws IllegalArgumentException, so the recipe is never
        // built; item is set before generateDisplayName, which reads it.
        this.item = BuiltInRegistries.ITEM.getOptional(itemLocation)
                .orElseThrow(() -> new IllegalArgumentException("Invalid item: " + itemId));

        // Generate display name
        this.displayName = generateDisplayName();
    }

    private String generateDisplayName() {
        // Only the path is used, so the namespace before the colon never appears in the name.
        String itemName = BuiltInRegistries.ITEM.getKey(item).getPath();
        // Convert "ender_pearl" to "Ender Pearl"
        String[] parts = itemName.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(part.charAt(0)));
            sb.append(part.substring(1));
        }
        return sb.toString();
    }

    public String getId() { return id; }
    public Item getItem() { return item; }
    public int getBaseItemCount() { return baseItemCount; }
    public double getReductionPercentage() { return reductionPercentage; }
    public String getDisplayName() { return displayName; }

    /**
     * Check if player has enough items in inventory
     */
    public boolean hasRequiredItems(Inventory inventory, int requiredCount) {
        int totalCount = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Stacks match by item identity and their counts are summed over every slot, so a
            // requiredCount of zero or less is always met.
            if (stack.getItem() == item) {
                totalCount += stack.getCount();
            }
        }
        return totalCount >= requiredCount;
    }

    /**
     * Consume items from inventory
     * @return true if successful, false otherwise
     */
    public boolean consumeItems(Inventory inventory, int requiredCount) {
        // Checking the total first means stacks are shrunk only when enough exist; otherwise the
        // inventory is left unchanged.
        if (!hasRequiredItems(inventory, requiredCount)) {
            return false;
        }

        int remaining = requiredCount;
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() == item && remaining > 0) {
                // Takes from slots in index order: needing 10 with matching stacks of 4 and 16
                // removes 4, then 6, leaving 0 and 10.
                int toRemove = Math.min(remaining, stack.getCount());
                stack.shrink(toRemove);
                remaining -= toRemove;
            }
        }

        return remaining == 0;
    }

    /**
     * Get a description for displaying to players
     */
    public String getDescription() {
        // The fraction is scaled and truncated, so 0.25 shows as 25 and 0.333 as 33.
        int percentage = (int)(reductionPercentage * 100);
        return String.format("%s (base: %d, reduces %d%%)",
                displayName, baseItemCount, percentage);
    }
}
