/*
 * Acts as a pass-through screen. As soon as it is initialized, it reads the home's cooldown from
 * ClientHomeDataManager and replaces itself with a HomeAccelerationScreen for that home. It hands
 * its own parent to the new screen, so this screen is never left on the screen stack. It draws
 * nothing, because it is shown only until init runs.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 加速选择界面 - 初始化时直接跳转到家的加速界面
 */
public class AccelerationSelectionScreen extends Screen {
    
    private final Screen parentScreen;
    private final String homeName;
    
    public AccelerationSelectionScreen(Screen parentScreen, String homeName) {
        super(Component.literal("⏱ Accelerate: " + homeName));
        this.parentScreen = parentScreen;
        this.homeName = homeName;
    }
    
    @Override
    protected void init() {
        super.init();
        
        // 直接打开物品选择界面
        long cooldownTicks = ClientHomeDataManager.getHomeCooldown(homeName);
        // The parent passed on is this screen's own parent rather than this screen.
        minecraft.gui.setScreen(new HomeAccelerationScreen(parentScreen, homeName, cooldownTicks));
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // 不需要渲染，会立即跳转
    }
    
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parentScreen);
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
