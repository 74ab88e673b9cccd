/*
 * Shows a confirmation prompt for an emergency teleport, built entirely from values handed to the
 * constructor: target home, item cost, remaining cooldown and debuff strength and length, with the
 * debuff values clamped. init lays out disabled buttons as read-only info rows stacked around the
 * screen centre, plus two live buttons near the bottom. Confirm and cancel each send an
 * EmergencyTeleportConfirmResponsePacket carrying true or false, then return to the parent screen.
 * Any other way of closing goes straight through onClose, which sends no response.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.network.EmergencyTeleportConfirmResponsePacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * Emergency teleport confirmation screen with costs and debuff information
 */
public class EmergencyTeleportConfirmScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 25;
    private static final int WARNING_WIDTH = 300;
    private static final int WARNING_HEIGHT = 80;

    private final Screen parentScreen;
    private final String homeName;
    private final String itemName;
    private final int itemCount;
    /**
     * Measured in game ticks, 20 per second.
     */
    private final long remainingCooldownTicks;
    private final int debuffDurationMinutes;
    private final int weaknessAmplifier;
    private final int slownessAmplifier;

    public EmergencyTeleportConfirmScreen(Screen parentScreen, String homeName,
                                        String itemName, int itemCount,
                                        long remainingCooldownTicks,
                                        int debuffDurationMinutes,
                                        int weaknessAmplifier,
                                        int slownessAmplifier) {
        super(Component.literal("Emergency Teleport Confirmation"));
        this.parentScreen = parentScreen;
        this.homeName = homeName;
        this.itemName = itemName;
        this.itemCount = itemCount;
        this.remainingCooldownTicks = remainingCooldownTicks;
        // Clamped so the screen never shows a duration outside 1..8 minutes: 0 becomes 1, and 10
        // becomes 8.
        this.debuffDurationMinutes = Math.min(8, Math.max(1, debuffDurationMinutes));
        this.weaknessAmplifier = Math.min(2, Math.max(0, weaknessAmplifier));
        this.slownessAmplifier = Math.min(2, Math.max(0, slownessAmplifier));
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Info display boxes
        int infoWidth = 280;
        // With rows 18 high placed 22 apart, the four info rows sit at centerY - 90, -68, -46 and
        // -24, leaving a 4-pixel gap between each.
        int infoHeight = 18;

        // Home name
        Button targetButton = Button.builder(
            Component.literal(ChatFormatting.GOLD + "> " + ChatFormatting.YELLOW + "Target: " + ChatFormatting.WHITE + homeName),
            button -> {})
        .bounds(centerX - infoWidth / 2, centerY - 90, infoWidth, infoHeight)
        .build();
        // Disabled buttons serve as read-only info rows, so their no-op handlers never run.
        targetButton.active = false;
        this.addRenderableWidget(targetButton);

        // Item cost
        Button costButton = Button.builder(
            Component.literal(ChatFormatting.GOLD + "> " + ChatFormatting.RED + "Cost: " + ChatFormatting.WHITE + 
                           itemCount + " x " + itemName),
            button -> {})
        .bounds(centerX - infoWidth / 2, centerY - 68, infoWidth, infoHeight)
        .build();
        costButton.active = false;
        this.addRenderableWidget(costButton);

        // Debuff info
        String weaknessLevel = getRomanNumerals(weaknessAmplifier + 1);
        // The shown level is the amplifier plus one: amplifier 0 reads "I" and amplifier 2 reads
        // "III".
        String slownessLevel = getRomanNumerals(slownessAmplifier + 1);
        Button debuffButton = Button.builder(
            Component.literal(ChatFormatting.GOLD + "> " + 
                ChatFormatting.DARK_RED + "Weakness " + weaknessLevel + " + " +
                ChatFormatting.BLUE + "Slowness " + slownessLevel + ChatFormatting.GRAY + " for " +
                ChatFormatting.GREEN + debuffDurationMinutes + " minutes"),
            button -> {})
        .bounds(centerX - infoWidth / 2, centerY - 46, infoWidth, infoHeight)
        .build();
        debuffButton.active = false;
        this.addRenderableWidget(debuffButton);

        // Diamond requirements
        String diamondCostText;
        // Which text appears depends only on the sign of the cooldown passed in. Zero or a
        // negative value falls through to the extra-diamond text.
        if (remainingCooldownTicks > 0) {
            // Whole minutes, rounded down: 3600 ticks show 3m, and anything under 1200 shows 0m.
            long remainingMinutes = remainingCooldownTicks / 20 / 60;
            diamondCostText = ChatFormatting.GREEN + "Clears cooldown (" + remainingMinutes + "m) - " +
                             ChatFormatting.YELLOW + "No extra diamonds";
        } else {
            // The extra count is itemCount - 1, so a cost of 1 shows 0 extra diamonds.
            diamondCostText = ChatFormatting.RED + "Low cooldown penalty - " + 
                             ChatFormatting.YELLOW + "Requires " + (itemCount - 1) + " extra diamonds";
        }
        // Fourth info row, directly below the debuff row.
        Button diamondCostButton = Button.builder(
            Component.literal(ChatFormatting.GOLD + "> " + diamondCostText),
            button -> {})
        .bounds(centerX - infoWidth / 2, centerY - 24, infoWidth, infoHeight)
        .build();
        diamondCostButton.active = false;
        this.addRenderableWidget(diamondCostButton);

        // Warning text
        Button warningButton = Button.builder(
            Component.literal(ChatFormatting.LIGHT_PURPLE + "! " + 
                           ChatFormatting.RED + ChatFormatting.BOLD + "This action cannot be undone!" + 
                           ChatFormatting.RED + " !"),
            button -> {})
        .bounds(centerX - infoWidth / 2, centerY + 5, infoWidth, infoHeight)
        .build();
        // The warning row at centerY + 5 breaks the 22-pixel rhythm, leaving a wider gap above it
        // to set it apart from the cost rows.
        warningButton.active = false;
        this.addRenderableWidget(warningButton);

        // Buttons
        int bottomY = this.height - 40;

        // Confirm button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.DARK_RED + "" + ChatFormatting.BOLD + "[!] " + 
                           ChatFormatting.RED + "START EMERGENCY TELEPORT" + 
                           ChatFormatting.DARK_RED + " [!]"),
            button -> {
                // The answer is sent before the screen closes. onClose itself only returns to the
                // parent and sends nothing.
                sendConfirmResponse(true);
                // Called after sending, so the packet goes out while this screen is still the
                // current one.
                onClose();
            })
        .bounds(centerX - BUTTON_WIDTH / 2, bottomY - BUTTON_HEIGHT, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());

        // Cancel button
        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.DARK_GRAY + "" + ChatFormatting.BOLD + "[X] " + 
                           ChatFormatting.GRAY + "CANCEL" + 
                           ChatFormatting.DARK_GRAY + " [X]"),
            button -> {
                sendConfirmResponse(false);
                // The cancel path also reports to the server, sending false, so both buttons give
                // an explicit answer.
                onClose();
            })
        .bounds(centerX - BUTTON_WIDTH / 2, bottomY - 2 * BUTTON_HEIGHT - 5, BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
    }

    /**
     * The backdrop and panel are drawn before super so the widgets appear on top of them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw semi-transparent background
        graphics.fillGradient(0, 0, this.width, this.height,
                           0x80505050, 0x80303030); // Dark gray tint

        // Draw main panel background
        int x = this.width / 2 - 137;
        // The panel is 274 wide and 150 high, covering centerY - 95 to centerY + 55 around the
        // centre column. The 280-wide info rows overhang it by 3 pixels on each side.
        int y = this.height / 2 - 95;
        // Alpha 0xC0 makes the panel mostly opaque, darker than the half-transparent backdrop
        // behind it.
        graphics.fill(x, y, x + 274, y + 150, 0xC0000000);

        // Draw title
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        graphics.centeredText(this.font, 
            Component.literal("[!] EMERGENCY TELEPORT [!]"), 
            centerX, centerY - 80, 0xFFFF0000);

        // Draw all buttons
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawWarningBackground(GuiGraphicsExtractor graphics, int centerX, int centerY) {
        int startX = centerX - WARNING_WIDTH / 2;
        int startY = centerY - WARNING_HEIGHT / 2 - 20;
        
        // Draw background
        graphics.fill(startX, startY, startX + WARNING_WIDTH, startY + WARNING_HEIGHT, 0xA0000000);
    }

    /**
     * After the constructor's clamp only 1..3 arrive here, and any other value would print as a
     * plain number.
     */
    private String getRomanNumerals(int number) {
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    @Override
    public void onClose() {
        // Only restores the parent. The response packet is sent by the button handlers before they
        // call this.
        this.minecraft.gui.setScreen(parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Confirm and cancel are the only callers, so confirm is true only for the start button.
     */
    private void sendConfirmResponse(boolean confirm) {
        // The response is sent only while a play connection exists and is otherwise dropped.
        if (this.minecraft != null) {
            // getConnection returns null when no multiplayer or world connection is open, for
            // example after a disconnect while the screen is up.
            ClientPacketListener connection = this.minecraft.getConnection();
            if (connection != null) {
                ClientPlayNetworking.send(
                        new EmergencyTeleportConfirmResponsePacket(confirm));
            }
        }
    }
}
