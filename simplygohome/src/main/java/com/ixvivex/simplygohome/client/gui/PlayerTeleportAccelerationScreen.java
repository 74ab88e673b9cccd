/*
 * Lets the player spend items to cut their player-teleport cooldown. init registers a listener
 * with ClientHomeDataManager and asks the server for the cooldown. Each time the listener fires,
 * the new value is copied in and every widget is rebuilt, because the labels contain times. tick
 * repeats the request every 20 ticks while the screen is open. A recipe button sends an
 * "acceleratetpa" command with its recipe id and re-requests the cooldown, leaving the screen
 * open. onClose unregisters the listener before returning to the parent.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PlayerTeleportAccelerationScreen extends Screen {
    private static final int BUTTON_HEIGHT = 22;
    /**
     * 20 client ticks, one second at the normal tick rate.
     */
    private static final int TICK_RATE = 20;  // Update cooldown every second

    private final Screen parentScreen;
    /**
     * Starts from the value the opener passes in and is then overwritten on every listener call.
     */
    private long currentCooldownTicks;
    private int tickCounter = 0;
    // Same instance for adding and removing the listener
    private final Runnable cooldownUpdateListener = this::onCooldownUpdate;

    public PlayerTeleportAccelerationScreen(Screen parentScreen, long currentCooldownTicks) {
        super(Component.literal("⏱ Accelerate Player Teleport"));
        this.parentScreen = parentScreen;
        this.currentCooldownTicks = currentCooldownTicks;
    }

    @Override
    protected void init() {
        super.init();

        // Register listener for cooldown updates
        ClientHomeDataManager.addCooldownUpdateListener(cooldownUpdateListener);

        // Request initial cooldown data
        requestCooldown();

        refreshButtons();
    }

    /**
     * Reads the value from the data manager, not from an argument, then rebuilds because every
     * label embeds times derived from it.
     */
    private void onCooldownUpdate() {
        // Update our cooldown value when the data manager reports a change
        this.currentCooldownTicks = ClientHomeDataManager.getPlayerTeleportCooldown();
        refreshButtons();
    }

    private void requestCooldown() {
        if (this.minecraft != null && this.minecraft.player != null) {
            // The reply arrives later, through the registered listener, not as a return value.
            ClientPlayNetworking.send(new PlayerTeleportCooldownRequestPacket());
        }
    }

    private void refreshButtons() {
        // Clears first so that repeated rebuilds replace widgets instead of stacking duplicates.
        clearWidgets();

        int centerX = this.width / 2;
        // Layout is anchored 90 pixels above the vertical centre; the static buttons with empty
        // handlers serve only as labels.
        int startY = this.height / 2 - 90;
        boolean accelerationEnabled = ClientHomeDataManager.isAccelerationEnabled();

        // Title
        this.addRenderableWidget(Button.builder(
                Component.literal("Accelerate Player Teleport Cooldown"),
                button -> {}
        ).bounds(centerX - 140, startY, 280, 25).build());

        // When disabled, only this notice and the back button are shown; the return skips the back
        // button added at the end.
        if (!accelerationEnabled) {
            this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.RED + "Acceleration disabled by server"),
                    button -> {}
            ).bounds(centerX - 140, startY + 40, 280, BUTTON_HEIGHT).build());
            addBackButton(centerX);
            return;
        }

        // Display current cooldown prominently
        if (this.currentCooldownTicks <= 0) {
            // A cooldown of zero or less shows the ready message instead of any recipe.
            this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.GREEN + "No active cooldown"),
                    button -> {}
            ).bounds(centerX - 100, startY + 40, 200, 20).build());

            this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.GRAY + "Player teleport is ready"),
                    button -> {}
            ).bounds(centerX - 100, startY + 70, 200, 20).build());
        } else {
            // Create dynamic acceleration buttons based on current cooldown
            String cooldownText = formatTime(this.currentCooldownTicks);

            this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.RED + "Current Cooldown: " + cooldownText),
                    button -> {}
            ).bounds(centerX - 120, startY + 35, 240, 20).build());

            // Four rows, 28 pixels apart. Every recipe is fixed at 600 seconds (12000 ticks); only
            // the item, count and colour differ.
            int recipeY = startY + 70;
            addRecipeButton(centerX, recipeY, Items.ENDER_PEARL, 4, 600, ChatFormatting.LIGHT_PURPLE, "Ender Pearl", "ender_pearl_tp_accel");
            addRecipeButton(centerX, recipeY + 28, Items.GOLD_INGOT, 8, 600, ChatFormatting.GOLD, "Gold Ingot", "gold_tp_accel");
            addRecipeButton(centerX, recipeY + 56, Items.LAPIS_LAZULI, 32, 600, ChatFormatting.BLUE, "Lapis Lazuli", "lapis_lazuli_tp_accel");
            addRecipeButton(centerX, recipeY + 84, Items.EMERALD, 6, 600, ChatFormatting.GREEN, "Emerald", "emerald_tp_accel");
        }

        // Back button
        addBackButton(centerX);
    }

    /**
     * Builds one row whose label previews the cut and the time left. For example, a cooldown of
     * 15000 ticks and a reduction of 12000 shows "-10m 0s (New: 2m 30s)".
     */
    private void addRecipeButton(int centerX, int y, Item item, int count, int reductionSeconds, ChatFormatting color, String itemName, String recipeId) {
        // Check if player has this item in inventory
        boolean hasItems = this.hasItem(item, count);

        // Calculate reduction and remaining cooldown
        long reductionTicks = Math.min(this.currentCooldownTicks, reductionSeconds * 20L);
        // The reduction is capped at the current cooldown, so a cooldown of 2400 ticks shows "-2m
        // 0s" and "New: 0s".
        String reductionStr = formatTime(reductionTicks);
        long newCooldown = Math.max(0, this.currentCooldownTicks - reductionTicks);
        String newCooldownStr = formatTime(newCooldown);

        // Build button text: "[count]x [Item Name] → -[reduction] (New: [remaining])"
        String buttonText = (hasItems ? color : ChatFormatting.GRAY) + String.valueOf(count) + "x " + itemName + " " +
                ChatFormatting.GRAY + "→ " +
                ChatFormatting.YELLOW + "-" + reductionStr +
                ChatFormatting.GRAY + " (New: " +
                ChatFormatting.YELLOW + newCooldownStr +
                ChatFormatting.GRAY + ")" +
                (hasItems ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]");

        // The click only sends the recipe id; the item check here decides whether the button can
        // be pressed.
        Button button = Button.builder(
                Component.literal(buttonText),
                b -> useAcceleration(recipeId)
        ).bounds(centerX - 180, y, 360, BUTTON_HEIGHT).build();

        // Disable button if player doesn't have enough items
        button.active = hasItems;

        // Added even when inactive, so the player still sees the recipe and the "[Not enough]"
        // tag.
        this.addRenderableWidget(button);
    }

    private void addBackButton(int centerX) {
        this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> this.onClose()
        ).bounds(centerX - 50, this.height - 40, 100, 20).build());
    }

    /**
     * Sums matching stacks over every inventory slot and returns true as soon as the total reaches
     * count. It compares the item type only, and returns false when there is no player, which
     * disables every recipe.
     */
    private boolean hasItem(Item item, int count) {
        if (this.minecraft == null || this.minecraft.player == null) return false;

        int totalCount = 0;
        for (int i = 0; i < this.minecraft.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(i);
            if (stack.getItem() == item) {
                totalCount += stack.getCount();
                if (totalCount >= count) {
                    return true;
                }
            }
        }
        return false;
    }

    private void useAcceleration(String recipeId) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // sendCommand takes the command without a leading slash.
            this.minecraft.player.connection.sendCommand("acceleratetpa " + recipeId);

            // Request updated cooldown after using acceleration
            requestCooldown();

            // Don't close the screen - stay so player can accelerate again
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Draws widgets first, then the title and hint on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Add info text if there's a cooldown
        if (currentCooldownTicks > 0 && ClientHomeDataManager.isAccelerationEnabled()) {
            // Shown only when the recipe rows are shown, that is, with a cooldown and acceleration
            // enabled.
            graphics.centeredText(this.font,
                    Component.literal(ChatFormatting.GRAY + "Each recipe reduces a fixed amount of cooldown"),
                    this.width / 2, 40, 0xFFAAAAAA);
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Update cooldown every second
        tickCounter++;
        // The counter resets on reaching 20, so one request goes out per second on top of the one
        // sent from init.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            requestCooldown();
        }
    }

    @Override
    public void onClose() {
        // Unregister listener when screen closes
        ClientHomeDataManager.removeCooldownUpdateListener(cooldownUpdateListener);
        // Unregisters the same Runnable instance that was added, so that updates stop reaching
        // this closed screen.
        this.minecraft.gui.setScreen(parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running, so the cooldown keeps counting down while the screen is open.
        return false;
    }

    /**
     * Integer division drops partial units. For example, 75000 ticks is 3750 s, which is 62 min
     * and 1 h, giving "1h 2m 30s". 19 ticks gives "0s".
     */
    private String formatTime(long ticks) {
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            minutes %= 60;
            seconds %= 60;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            seconds %= 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
