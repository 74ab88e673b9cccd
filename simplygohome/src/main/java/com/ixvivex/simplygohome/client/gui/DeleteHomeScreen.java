/*
 * Shows the player's homes as a scrollable column of selectable buttons and sends a deletehome
 * chat command for the chosen one. On init it registers a listener with ClientHomeDataManager and
 * asks the server for the home list. When the manager fires the listener, the names are copied
 * into homeNames and the screen is rebuilt. Every change of selection, scroll position or data
 * goes through rebuildGui, which clears and recreates all widgets from homeNames, selectedHome and
 * scrollOffset. Both exits shown here, onClose and the create-home button, remove the listener
 * before switching screens.
 */
package com.ixvivex.simplygohome.client.gui;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;
import com.ixvivex.simplygohome.network.HomeListRequestPacket;
import com.ixvivex.simplygohome.network.HomeListResponsePacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * GUI screen for deleting (unsetting) a home.
 * Provides a visual interface for home deletion with confirmation and scroll support.
 */
public class DeleteHomeScreen extends Screen {

    private static final int BUTTON_HEIGHT = 22;
    private static final int BUTTON_SPACING = 4;
    /**
     * Number of home rows shown at once; it also sizes the list area, so the confirm and back
     * buttons keep the same position however many homes there are.
     */
    private static final int VISIBLE_BUTTONS = 4;
    private static final int SCROLLBAR_WIDTH = 8;

    private final Screen parentScreen;
    /**
     * Replaced only in onHomeDataUpdated; it starts empty, so until an update arrives the screen
     * shows the empty-list view.
     */
    private List<String> homeNames = new ArrayList<>();
    /**
     * Selection is kept by name rather than by row, so it survives scrolling and list refreshes;
     * onHomeDataUpdated clears it when the name disappears.
     */
    private String selectedHome = null;
    /**
     * Index of the first visible home, kept between 0 and maxScroll, where maxScroll is homes
     * minus VISIBLE_BUTTONS, floored at 0.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private Button confirmButton;
    // Same instance for adding and removing the listener
    private final Runnable homesUpdateListener = this::onHomeDataUpdated;

    public DeleteHomeScreen(Screen parentScreen) {
        super(Component.literal("✖ Delete Home"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        // Request home list from server and register listener
        ClientHomeDataManager.addUpdateListener(homesUpdateListener);
        
        // The listener is registered either way, but the request is only sent when a player is
        // present.
        if (minecraft != null && minecraft.player != null) {
            ClientPlayNetworking.send(new HomeListRequestPacket());
        }

        rebuildGui();
    }

    /**
     * Recomputes the scroll bounds before building, so a shrunken list cannot start past its end:
     * with 6 homes maxScroll is 2, and if the list drops to 3 homes an offset of 2 is clamped to
     * 0.
     */
    private void rebuildGui() {
        this.clearWidgets();

        int centerX = this.width / 2;
        int startY = 65; // Below the instruction text

        // Calculate max scroll based on full list
        maxScroll = Math.max(0, homeNames.size() - VISIBLE_BUTTONS);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        if (!homeNames.isEmpty()) {
            // Create home selection list with scrolling
            int visibleCount = Math.min(VISIBLE_BUTTONS, homeNames.size());
            
            // Render only visible homes based on scroll offset
            for (int i = 0; i < visibleCount; i++) {
                // Maps a visible row to a list index: with scrollOffset 2, rows 0 to 3 show the
                // 3rd to 6th homes.
                int index = i + scrollOffset;
                if (index >= homeNames.size()) break;
                
                String homeName = homeNames.get(index);
                int y = startY + i * (BUTTON_HEIGHT + BUTTON_SPACING);

                // equals is called on the non-null homeName, so a null selection simply compares
                // false.
                boolean isSelected = homeName.equals(selectedHome);
                String displayText = isSelected ?
                    ChatFormatting.RED + "✖ " + homeName :
                    "⌂ " + homeName;

                this.addRenderableWidget(Button.builder(
                    Component.literal(displayText),
                    button -> {
                        // Clicking the selected home again toggles it off; clicking any other home
                        // moves the selection.
                        if (selectedHome != null && selectedHome.equals(homeName)) {
                            selectedHome = null; // Deselect if clicking the same item
                        } else {
                            selectedHome = homeName;
                        }
                        // The labels and the confirm text depend on the selection, so the widgets
                        // are rebuilt.
                        rebuildGui();
                    }
                )
                .bounds(centerX - 120, y, 240, BUTTON_HEIGHT)
                .build());
            }

            // Add scroll indicator if needed (read-only, just for visual feedback)
            if (maxScroll > 0) {
                // Produces the range label, for example "3-6 of 7" with scrollOffset 2 and 7
                // homes; endIndex is capped at the list size.
                int startIndex = scrollOffset;
                int endIndex = Math.min(homeNames.size(), startIndex + VISIBLE_BUTTONS);
                
                // Create a non-interactive text button for scroll indicator
                this.addRenderableWidget(Button.builder(
                    Component.literal(ChatFormatting.GRAY + "" + (startIndex + 1) + "-" + endIndex + " of " + homeNames.size()),
                    button -> {} // No action - just display text
                )
                .bounds(centerX - 60, startY + VISIBLE_BUTTONS * (BUTTON_HEIGHT + BUTTON_SPACING) - 1, 120, 15)
                .build());
            }
        } else {
            // No homes - show message
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GRAY + "No homes to delete"),
                button -> {})
            .bounds(centerX - 100, startY + 50, 200, 20)
            .build());

            // This path opens SetHomeScreen directly instead of going through onClose, so it
            // removes the listener itself.
            this.addRenderableWidget(Button.builder(
                Component.literal(ChatFormatting.GREEN + "+ Create a Home First"),
                button -> {
                    ClientHomeDataManager.removeUpdateListener(homesUpdateListener);
                    minecraft.gui.setScreen(new SetHomeScreen(parentScreen));
                })
            .bounds(centerX - 100, startY + 80, 200, 25)
            .build());
        }

        // Confirmation and back buttons (fixed position below the list area)
        int confirmY = startY + VISIBLE_BUTTONS * (BUTTON_HEIGHT + BUTTON_SPACING) + 15;

        // The label reflects the current selection, and a click with nothing selected does
        // nothing.
        confirmButton = this.addRenderableWidget(Button.builder(
            Component.literal(selectedHome != null ?
                ChatFormatting.RED + "✖ Delete \"" + selectedHome + "\"" :
                ChatFormatting.GRAY + "Select a home to delete"),
            button -> {
                if (selectedHome != null) {
                    deleteHome(selectedHome);
                }
            })
        .bounds(centerX - 150, confirmY, 290, 30)
        .build());

        this.addRenderableWidget(Button.builder(
            Component.literal(ChatFormatting.GOLD + "← Back"),
            button -> this.onClose())
        .bounds(centerX - 145, confirmY + 35, 70, 20)
        .build());
    }

    /**
     * Sends the command without a leading slash, with the name appended as is, and closes right
     * away rather than waiting for a server reply.
     */
    private void deleteHome(String homeName) {
        if (minecraft != null && minecraft.player != null) {
            // Send delete command
            minecraft.player.connection.sendCommand("deletehome " + homeName);
            
            // Close GUI immediately
            this.onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Draw title
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        // Draw instruction text to clarify selection behavior
        graphics.centeredText(this.font,
            Component.literal(ChatFormatting.GRAY + "Click on a home to select it for deletion"),
            this.width / 2, 40, 0xFFAAAAAA);

        // Draw scrollbar if there are more than 4 homes
        if (homeNames.size() > VISIBLE_BUTTONS) {
            drawScrollbar(graphics, mouseX, mouseY);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int centerX = this.width / 2;
        int startY = 65; // Same as the list's startY
        int scrollbarX = centerX + 130;
        int scrollbarHeight = 100;

        // Draw scrollbar background
        graphics.fill(scrollbarX, startY,
                     scrollbarX + SCROLLBAR_WIDTH, startY + scrollbarHeight,
                     0xFF444444);

        // Calculate and draw scrollbar thumb
        int thumbHeight = Math.max(20, (scrollbarHeight * VISIBLE_BUTTONS / homeNames.size()));
        // Places the thumb by the fraction scrollOffset / maxScroll of the free track. With 7
        // homes the thumb is max(20, 400/7 = 57) tall, and at offset 3 of maxScroll 3 it sits at
        // 65 + 43 = 108. The method only runs with more than four homes, so maxScroll is at least
        // 1.
        int thumbY = startY + (int)((float)scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));

        // Highlight thumb if mouse is over it
        boolean isOverThumb = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                              mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        // The thumb is lighter while the mouse is over it; the thumb is drawn only and cannot be
        // dragged.
        int thumbColor = isOverThumb ? 0xFF888888 : 0xFF666666;

        graphics.fill(scrollbarX, thumbY,
                     scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight,
                     thumbColor);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (homeNames.size() > VISIBLE_BUTTONS) {
            // A positive scrollY (wheel up) lowers the offset. The cast truncates, so a delta
            // below 1 does not move the list. The result is clamped to 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)scrollY));
            rebuildGui();
            return true;
        }
        // With four or fewer homes there is nothing to scroll, so the event goes to the default
        // handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Unregister from home data updates
        ClientHomeDataManager.removeUpdateListener(homesUpdateListener);
        // Returns to the screen this one was opened from.
        this.minecraft.gui.setScreen(this.parentScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * Called when home data is updated - refresh the home list
     */
    private void onHomeDataUpdated() {
        // Rebuilds the name list in the order ClientHomeDataManager returns the homes.
        List<HomeListResponsePacket.HomeData> homes = 
            ClientHomeDataManager.getHomes();
        
        homeNames.clear();
        for (HomeListResponsePacket.HomeData home : homes) {
            homeNames.add(home.name());
        }
        
        // Clear selection if selected home no longer exists
        if (selectedHome != null && !homeNames.contains(selectedHome)) {
            selectedHome = null;
        }
        
        rebuildGui();
    }
}
