/*
 * Shows where the player last died and offers to teleport there, clear the record, or open the
 * death-cooldown acceleration screen. Its state lives in fields copied from ClientHomeDataManager
 * whenever the registered listener fires, and each update rebuilds every widget. Fresh data is
 * requested on init and every TICK_RATE ticks from tick. The teleport button's label and enabled
 * state come from server switches, the End and cross-dimension checks in DimensionRules, and the
 * remaining cooldown. Closing, teleporting and clearing each unregister the listener; opening the
 * acceleration screen leaves it registered.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.DeathLocationRequestPacket;
import com.ixvivex.simplygohome.util.DimensionRules;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 死亡位置传送专用界面
 * 显示死亡位置信息和传送选项
 */
public class DeathLocationScreen extends Screen {
    
    private final Screen parentScreen;
    
    private static final int BUTTON_HEIGHT = 22;
    private static final int TICK_RATE = 20; // 20 ticks = 1 秒
    
    private int tickCounter = 0;
    /**
     * Until the first update arrives, these defaults make the screen report no death location and
     * a zero cooldown.
     */
    private boolean hasDeathLocation = false;
    private String deathDimension = "";
    private String deathCoords = "";
    private long cooldownTicks = 0;
    // Same instance for adding and removing the listener
    private final Runnable deathLocationUpdateListener = this::onDeathLocationUpdated;
    
    public DeathLocationScreen(Screen parentScreen) {
        super(Component.literal("☠ Death Location"));
        this.parentScreen = parentScreen;
    }
    
    @Override
    protected void init() {
        super.init();
        
        // 请求最新的死亡位置数据
        requestDeathLocationData();
        
        // 注册监听器以接收数据更新
        ClientHomeDataManager.addDeathLocationUpdateListener(deathLocationUpdateListener);
        
        // This first build runs on the defaults above, so "No death location recorded" shows until
        // the listener delivers data.
        refreshButtons();
    }
    
    /**
     * 当客户端收到数据更新时调用
     */
    private void onDeathLocationUpdated() {
        // All four fields are re-read together on every update, and the widgets are then rebuilt
        // from them.
        this.hasDeathLocation = ClientHomeDataManager.hasDeathLocation();
        this.deathDimension = formatDimensionName(ClientHomeDataManager.getDeathDimensionKey());
        this.deathCoords = ClientHomeDataManager.getDeathCoords();
        this.cooldownTicks = ClientHomeDataManager.getDeathCooldownTicks();
        
        refreshButtons();
    }
    
    /**
     * 格式化维度名称
     */
    private String formatDimensionName(String dimensionKey) {
        // A null or empty key becomes "Unknown".
        if (dimensionKey == null || dimensionKey.isEmpty()) {
            return "Unknown";
        }
        
        String name = dimensionKey;
        
        // 移除命名空间前缀（如 minecraft:overworld -> overworld）
        if (name.contains(":")) {
            // Everything after the first colon is kept. "minecraft:the_nether" becomes
            // "the_nether" and, after the steps below, "The nether". A key that ends in a colon
            // leaves an empty name, which is returned as it is.
            name = name.substring(name.indexOf(":") + 1);
        }
        
        // 替换下划线为空格并格式化
        name = name.replace("_", " ");
        
        // 首字母大写
        if (!name.isEmpty()) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        
        return name;
    }
    
    /**
     * 请求死亡位置数据
     */
    private void requestDeathLocationData() {
        if (this.minecraft != null && this.minecraft.player != null) {
            ClientPlayNetworking.send(new DeathLocationRequestPacket());
        }
    }
    
    private void refreshButtons() {
        this.clearWidgets();
        int centerX = this.width / 2;
        int startY = 50;
        
        // Title label
        this.addRenderableWidget(Button.builder(
            Component.literal("☠ Death Location"),
            button -> {}
        ).bounds(centerX - 70, startY, 140, 20).build());
        
        if (!hasDeathLocation) {
            // No death location available
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "No death location recorded"),
                button -> {}
            ).bounds(centerX - 100, startY + 50, 200, 20).build());
            
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "You haven't died yet!"),
                button -> {}
            ).bounds(centerX - 100, startY + 80, 200, 20).build());
            
        } else {
            // 显示维度和坐标信息
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "World: " + ChatFormatting.YELLOW + deathDimension + 
                                ChatFormatting.GRAY + " | Location: " + ChatFormatting.YELLOW + deathCoords),
                button -> {}
            ).bounds(centerX - 180, startY + 30, 360, 18).build());
            
            // Death teleport button
            int actionY = startY + 55;

            // 检查是否允许死亡传送
            boolean deathEnabled = ClientHomeDataManager.isDeathTeleportEnabled();
            // The End check uses the death point's dimension key, so it applies wherever the
            // player currently stands.
            boolean endBlocked = !ClientHomeDataManager.isAllowDeathTeleportInEnd()
                && DimensionRules.isTheEndDimensionKey(ClientHomeDataManager.getDeathDimensionKey());
            // The cross-dimension block needs a player to compare against; with no client or no
            // player it counts as not blocked.
            boolean crossDimBlocked = !ClientHomeDataManager.isAllowCrossDimensionHomeTeleport()
                && this.minecraft != null && this.minecraft.player != null
                && !DimensionRules.isSameDimension(this.minecraft.player.level(), ClientHomeDataManager.getDeathDimensionKey());

            // 检查功能是否启用
            boolean accelerationEnabled = ClientHomeDataManager.isAccelerationEnabled();

            String statusText;
            // The order decides which single reason is shown. Disabled outranks the End block,
            // which outranks another dimension, and any of these hides the cooldown.
            if (!deathEnabled) {
                statusText = ChatFormatting.DARK_GRAY + "[Disabled]";
            } else if (endBlocked) {
                statusText = ChatFormatting.DARK_GRAY + "[End blocked]";
            } else if (crossDimBlocked) {
                statusText = ChatFormatting.DARK_GRAY + "[Other dim]";
            } else if (cooldownTicks > 0) {
                statusText = ChatFormatting.RED + "[Cooldown: " + formatTime(cooldownTicks) + "]";
            } else {
                statusText = ChatFormatting.GREEN + "[Ready]";
            }

            Button deathTpButton = Button.builder(
                Component.literal("☠ Teleport to Death Point " + statusText),
                button -> { teleportToDeath(); }
            ).bounds(centerX - 180, actionY, 240, BUTTON_HEIGHT).build();

            // The button is enabled under exactly the conditions that produce "[Ready]".
            deathTpButton.active = deathEnabled && !endBlocked && !crossDimBlocked && cooldownTicks <= 0;
            this.addRenderableWidget(deathTpButton);
            
            // Clear death location button
            Button clearButton = Button.builder(
                Component.literal(ChatFormatting.RED + "✖ Clear"),
                button -> { clearDeathLocation(); }
            ).bounds(centerX + 65, actionY, 75, BUTTON_HEIGHT).build();
            
            // The clear button has no conditions and stays active whatever the status.
            this.addRenderableWidget(clearButton);
            
            // Acceleration options button
            if (cooldownTicks > 0) {
                int accelY = actionY + 30;
                // The click handler reads cooldownTicks at click time, so the acceleration screen
                // starts from the latest polled value and then requests its own data.
                Button accelButton = Button.builder(
                    Component.literal((accelerationEnabled && deathEnabled ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY)
                        + "⏱ Acceleration Options " + ChatFormatting.GRAY + "(Reduce cooldown with items)"),
                    button -> {
                        // 打开死亡传送加速界面
                        this.minecraft.gui.setScreen(new DeathAccelerationScreen(this, cooldownTicks));
                    }
                ).bounds(centerX - 180, accelY, 360, BUTTON_HEIGHT).build();
                
                accelButton.active = accelerationEnabled && deathEnabled;
                this.addRenderableWidget(accelButton);
            }
        }
        
        // Back button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "⌂ Back to Main Menu"),
            button -> { this.onClose(); }
        ).bounds(centerX - 80, this.height - 35, 160, 20).build());
    }
    
    private void teleportToDeath() {
        if (this.minecraft != null && this.minecraft.player != null) {
            // After sending the teleport command, this unregisters the listener and closes all
            // screens with setScreen(null), so the player returns straight to the game.
            this.minecraft.player.connection.sendCommand("godeath");
            ClientHomeDataManager.removeDeathLocationUpdateListener(deathLocationUpdateListener);
            this.minecraft.gui.setScreen(null);
        }
    }
    
    private void clearDeathLocation() {
        if (this.minecraft != null && this.minecraft.player != null) {
            // After sending the clear command, this returns to the parent, so this screen is not
            // rebuilt with the now-missing location.
            this.minecraft.player.connection.sendCommand("cleardeath");
            ClientHomeDataManager.removeDeathLocationUpdateListener(deathLocationUpdateListener);
            this.minecraft.gui.setScreen(this.parentScreen);
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        
        // Draw title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        
        // Draw subtitle
        String subtitle = hasDeathLocation ? "Return to where you died" : "No death location available";
        // The subtitle follows hasDeathLocation, so it reads "No death location available" until
        // the first update arrives.
        graphics.centeredText(this.font, Component.literal(subtitle),
            this.width / 2, 35, 0xFFAAAAAA);
        
        // Draw hint text at bottom
        graphics.text(this.font, Component.literal(ChatFormatting.GRAY + "⏱ Use Acceleration Options to reduce cooldown with items"),
            10, this.height - 15, 0xFF888888);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // 每秒自动刷新一次数据
        tickCounter++;
        // Sends a data request every 20 client ticks while the screen is open, which keeps the
        // cooldown countdown and the location current.
        if (tickCounter >= TICK_RATE) {
            tickCounter = 0;
            requestDeathLocationData();
        }
    }
    
    @Override
    public void onClose() {
        // 移除监听器
        ClientHomeDataManager.removeDeathLocationUpdateListener(deathLocationUpdateListener);
        // Unregistering first stops later updates from rebuilding this screen after it closes.
        this.minecraft.gui.setScreen(this.parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * Works the same way as the time formatter in the acceleration screen: 1,300 ticks is 65 whole
     * seconds, shown as "1m 5s".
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
