/*
 * Lets the player spend one of three item kinds to halve the remaining death-teleport cooldown.
 * The screen keeps a local copy of the cooldown and registers a listener with
 * ClientHomeDataManager on init. It asks the server for fresh death-location data on open, once
 * every TICK_RATE ticks from tick, and after each purchase. Each update the listener receives
 * replaces the cooldown and rebuilds every widget. Item costs scale with how much of the full
 * configured cooldown remains, and a recipe button is active only when the inventory holds enough
 * of that item. onClose unregisters the listener before returning to the parent.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.Config;
import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.DeathLocationRequestPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 死亡位置加速选项界面
 * 支持三种加速方式，每种减少 50% 冷却：
 * 1. 末影珍珠
 * 2. 金锭
 * 3. 紫水晶碎片
 * 所需数量按剩余冷却占完整冷却的比例计算
 */
public class DeathAccelerationScreen extends Screen {

    private final Screen parentScreen;

    private static final int BUTTON_HEIGHT = 22;
    private static final int TICK_RATE = 20; // 20 ticks = 1 秒

    /**
     * Seeded from the constructor and then overwritten by each data update; measured in ticks, 20
     * per second.
     */
    private long cooldownTicks;
    /**
     * Counts ticks since the last data request and is reset to zero each time it reaches
     * TICK_RATE.
     */
    private int tickCounter = 0;
    // Same instance for adding and removing the listener
    private final Runnable deathLocationUpdateListener = this::onDeathLocationUpdated;

    public DeathAccelerationScreen(Screen parentScreen, long cooldownTicks) {
        super(Component.literal("⏱ Death Location Acceleration"));
        this.parentScreen = parentScreen;
        this.cooldownTicks = cooldownTicks;
    }
    
    @Override
    protected void init() {
        super.init();
        
        // 注册监听器以接收数据更新
        ClientHomeDataManager.addDeathLocationUpdateListener(deathLocationUpdateListener);
        
        // 请求最新的 cooldownTicks 数据
        requestDeathLocationData();
        
        // The first build uses the cooldown from the constructor until the server's reply reaches
        // the listener.
        refreshButtons();
    }
    
    /**
     * 当客户端收到数据更新时调用
     */
    private void onDeathLocationUpdated() {
        // Reads the value from the shared manager, so the listener call only signals that new data
        // is available.
        this.cooldownTicks = ClientHomeDataManager.getDeathCooldownTicks();
        // Rebuilding clears all widgets, so labels, costs and enabled states follow the latest
        // cooldown and the current inventory.
        refreshButtons(); // 重新渲染UI
    }
    
    /**
     * 请求死亡位置数据
     */
    private void requestDeathLocationData() {
        if (this.minecraft != null && this.minecraft.player != null) {
            // No request is sent while there is no client or no player.
            ClientPlayNetworking.send(new DeathLocationRequestPacket());
        }
    }
    
    private void refreshButtons() {
        this.clearWidgets();
        int centerX = this.width / 2;
        int startY = 60;
        
        // 检查加速功能是否启用
        if (!ClientHomeDataManager.isAccelerationEnabled() || !ClientHomeDataManager.isDeathTeleportEnabled()) {
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.RED + "Acceleration/death teleport disabled by server"),
                button -> {}
            ).bounds(centerX - 160, startY + 40, 320, BUTTON_HEIGHT).build());
            
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> { this.onClose(); }
            ).bounds(centerX - 80, this.height - 35, 160, 20).build());
            
            return;
        }
        
        // 如果没有冷却，显示消息
        if (cooldownTicks <= 0) {
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GREEN + "No cooldown active!"),
                button -> {}
            ).bounds(centerX - 100, startY + 50, 200, BUTTON_HEIGHT).build());
            
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GOLD + "← Back"),
                button -> { this.onClose(); }
            ).bounds(centerX - 80, this.height - 35, 160, 20).build());
            
            return;
        }
        
        // 显示当前冷却时间
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.RED + "Current Cooldown: " + formatTime(cooldownTicks)),
            button -> {}
        ).bounds(centerX - 120, startY, 240, BUTTON_HEIGHT).build());

        // ============ 计算基于当前冷却时间的动态材料消耗 ============

        // 使用死亡传送完整冷却计算剩余冷却所占比例
        long totalCooldownTicks = Config.deathTeleportCooldownSeconds.get() * 20L;
        // The ratio stays 1 when the configured full cooldown is zero or less, so the full base
        // cost applies instead of a division by zero. For example, a 300-second full cooldown is
        // 6000 ticks, and with 1500 ticks left the ratio is 0.25.
        double ratio = 1.0;
        if (totalCooldownTicks > 0) {
            ratio = (double) cooldownTicks / totalCooldownTicks;
        }

        int enderPearlBase = Config.accelerationEnderPearlCount.get();
        int goldBase = Config.accelerationGoldCount.get();
        int amethystBase = Config.accelerationAmethystCount.get();
        // 使用 Math.ceil 向上取整，并保证至少需要 1 个，避免无需支付
        int enderPearlRequired = Math.max(1, (int) Math.ceil(enderPearlBase * ratio));
        int goldRequired = Math.max(1, (int) Math.ceil(goldBase * ratio));
        int amethystRequired = Math.max(1, (int) Math.ceil(amethystBase * ratio));

        // These checks read only the client's inventory and decide only whether each recipe button
        // is active.
        boolean hasEnderPearls = hasItem(Items.ENDER_PEARL, enderPearlRequired);
        boolean hasGold = hasItem(Items.GOLD_INGOT, goldRequired);
        boolean hasAmethyst = hasItem(Items.AMETHYST_SHARD, amethystRequired);

        // 计算减少后的新冷却时间（即：每次 50%）
        long reductionTicks = cooldownTicks / 2;
        // Both strings are shared by all three labels, since every recipe removes the same amount.
        String reductionStr = formatTime(reductionTicks);
        long newCooldown = cooldownTicks - reductionTicks;
        String newCooldownStr = formatTime(newCooldown);

        // ============ 显示三种加速选项 ============
        int recipeY = startY + 40;

        // 说明文字
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GRAY + "Each recipe reduces cooldown by " + ChatFormatting.YELLOW + "50%"),
            button -> {}
        ).bounds(centerX - 150, recipeY, 300, 18).build());

        recipeY += 30;

        // Recipe 1: Ender Pearl
        Button recipe1 = Button.builder(
            Component.literal(
                String.valueOf(hasEnderPearls ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY) +
                enderPearlRequired + "x Ender Pearl " +
                ChatFormatting.GRAY + "→ " +
                ChatFormatting.YELLOW + "-" + reductionStr +
                ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                (hasEnderPearls ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
            ),
            button -> { useAcceleration("ender_pearl_accel"); }
        ).bounds(centerX - 180, recipeY, 360, BUTTON_HEIGHT).build();
        // An inactive button ignores clicks, so useAcceleration runs only for a recipe the client
        // sees as affordable.
        if (!hasEnderPearls) recipe1.active = false;
        this.addRenderableWidget(recipe1);

        recipeY += 30;

        // Recipe 2: Gold Ingot
        Button recipe2 = Button.builder(
            Component.literal(
                String.valueOf(hasGold ? ChatFormatting.GOLD : ChatFormatting.GRAY) +
                goldRequired + "x Gold Ingot " +
                ChatFormatting.GRAY + "→ " +
                ChatFormatting.YELLOW + "-" + reductionStr +
                ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                (hasGold ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
            ),
            button -> { useAcceleration("gold_accel"); }
        ).bounds(centerX - 180, recipeY, 360, BUTTON_HEIGHT).build();
        if (!hasGold) recipe2.active = false;
        this.addRenderableWidget(recipe2);

        recipeY += 30;

        // Recipe 3: Amethyst Shard
        Button recipe3 = Button.builder(
            Component.literal(
                String.valueOf(hasAmethyst ? ChatFormatting.DARK_PURPLE : ChatFormatting.GRAY) +
                amethystRequired + "x Amethyst Shard " +
                ChatFormatting.GRAY + "→ " +
                ChatFormatting.YELLOW + "-" + reductionStr +
                ChatFormatting.GRAY + " (New: " + ChatFormatting.YELLOW + newCooldownStr + ChatFormatting.GRAY + ")" +
                (hasAmethyst ? ChatFormatting.GREEN + " [Click]" : ChatFormatting.RED + " [Not enough]")
            ),
            button -> { useAcceleration("amethyst_accel"); }
        ).bounds(centerX - 180, recipeY, 360, BUTTON_HEIGHT).build();
        if (!hasAmethyst) recipe3.active = false;
        this.addRenderableWidget(recipe3);

        // Back button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "← Back to Death Location"),
            button -> { this.onClose(); }
        ).bounds(centerX - 100, this.height - 35, 200, 20).build());
    }
    
    /**
     * Sums the stack counts of the item across every inventory slot, so several partial stacks
     * combine. It returns true as soon as the running total reaches count. With no client or no
     * player it reports false.
     */
    private boolean hasItem(Item item, int count) {
        if (this.minecraft == null || this.minecraft.player == null) return false;
        int totalCount = 0;
        for (int i = 0; i < this.minecraft.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(i);
            if (stack.getItem() == item) {
                totalCount += stack.getCount();
                if (totalCount >= count) return true;
            }
        }
        return false;
    }
    
    private void useAcceleration(String recipeId) {
        if (this.minecraft != null && this.minecraft.player != null) {
            // Sends the recipe id as the command's only argument. The data request that follows
            // lets the listener pick up the cooldown once the server has applied the purchase.
            this.minecraft.player.connection.sendCommand("acceleratedeath " + recipeId);
            // 请求最新数据以显示新的 cooldown
            this.requestDeathLocationData();
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("Use items to reduce death teleport cooldown"),
            this.width / 2, 35, 0xFFAAAAAA);
        
        // Draw hint text at bottom
        graphics.text(this.font, Component.literal(ChatFormatting.GRAY + "Item cost scales with remaining cooldown time"),
            10, this.height - 15, 0xFF888888);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // 每秒自动请求一次数据
        tickCounter++;
        // Sends a data request every 20 client ticks while the screen is open, which is once a
        // second at the normal tick rate.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            this.requestDeathLocationData();
        }
    }
    
    @Override
    public void onClose() {
        // 移除监听器
        ClientHomeDataManager.removeDeathLocationUpdateListener(deathLocationUpdateListener);
        this.minecraft.gui.setScreen(this.parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * Converts ticks to whole seconds, dropping the remainder, and shows only the largest units
     * needed. For example, 75,000 ticks is 3750 s, shown as "1h 2m 30s"; 1,300 ticks is 65 s,
     * shown as "1m 5s"; fewer than 20 ticks gives "0s".
     */
    private String formatTime(long ticks) {
        long seconds = ticks / 20;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        
        if (hours > 0) {
            minutes = minutes % 60;
            seconds = seconds % 60;
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            seconds = seconds % 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
