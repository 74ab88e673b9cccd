package com.ixvivex.simplygohome.acceleration;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Represents a single acceleration recipe
 */
public class AccelerationRecipe {
    private final String id;
    private final class_1792 item;
    private final int baseItemCount;
    private final double reductionPercentage;
    private final String displayName;

    public AccelerationRecipe(String id, String itemId, int baseCount, double percentage) {
        this.id = id;
        this.baseItemCount = baseCount;
        this.reductionPercentage = percentage;

        // Parse item from registry
        class_2960 itemLocation = class_2960.method_60654(itemId);
        // Throws IllegalArgumentException when the registry lookup finds nothing, so a bad item id
        // fails when recipes are built rather than when one is used.
        this.item = class_7923.field_41178.method_17966(itemLocation)
                .orElseThrow(() -> new IllegalArgumentException("Invalid item: " + itemId));

        // Generate display name
        this.displayName = generateDisplayName();
    }

    /**
     * Called once from the constructor. The result is cached in displayName.
     */
    private String generateDisplayName() {
        String itemName = class_7923.field_41178.method_10221(item).method_12832();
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
    public class_1792 getItem() { return item; }
    public int getBaseItemCount() { return baseItemCount; }
    public double getReductionPercentage() { return reductionPercentage; }
    public String getDisplayName() { return displayName; }

    /**
     * Check if player has enough items in inventory
     */
    public boolean hasRequiredItems(class_1661 inventory, int requiredCount) {
        int totalCount = 0;
        // Sums every slot, so the required amount may be spread over several stacks.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7909() == item) {
                totalCount += stack.method_7947();
            }
        }
        return totalCount >= requiredCount;
    }

    /**
     * Consume items from inventory
     * @return true if successful, false otherwise
     */
    public boolean consumeItems(class_1661 inventory, int requiredCount) {
        // Rechecked here so nothing is removed when the total falls short.
        if (!hasRequiredItems(inventory, requiredCount)) {
            return false;
        }

        int remaining = requiredCount;
        // Takes from slots in index order and stops once remaining reaches 0. To take 5 from
        // stacks of 3 and 4, it takes 3, then 2.
        for (int i = 0; i < inventory.method_5439() && remaining > 0; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7909() == item && remaining > 0) {
                int toRemove = Math.min(remaining, stack.method_7947());
                stack.method_7934(toRemove);
                remaining -= toRemove;
            }
        }

        return remaining == 0;
    }

    /**
     * Get a description for displaying to players
     */
    public String getDescription() {
        // Base 4 with 0.50 gives "<name> (base: 4, reduces 50%)".
        int percentage = (int)(reductionPercentage * 100);
        return String.format("%s (base: %d, reduces %d%%)",
                displayName, baseItemCount, percentage);
    }
}
