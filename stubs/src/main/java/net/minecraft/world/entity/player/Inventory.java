package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player inventory: 36 slots. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Gives 36; Minecraft's inventory also counts its armour and offhand slots in this size.
     */
    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Fills matching stacks up to 64, then empty slots; returns false if some did not fit. */
    public boolean add(ItemStack stack) {
        int left = stack.getCount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < items.length && left > 0; i++) {
                boolean fits = pass == 0 ? !items[i].isEmpty() && items[i].getItem() == stack.getItem() : items[i].isEmpty();
                if (fits) {
                    if (items[i].isEmpty()) {
                        items[i] = new ItemStack(stack.getItem(), 0);
                    }
                    int moved = Math.min(left, ItemStack.MAX_STACK_SIZE - items[i].getCount());
                    items[i].grow(moved);
                    left -= moved;
                }
            }
        }
        return left == 0;
    }
}
