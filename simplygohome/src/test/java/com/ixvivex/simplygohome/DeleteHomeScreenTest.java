/*
 * Tests the delete-home screen opened from the home menu. Clicking a home selects it, and clicking
 * it again deselects it. Only one home is selected at a time. The delete button acts only on a
 * selection and then returns to the menu. With no homes, the screen links to home creation.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class DeleteHomeScreenTest extends ScreenJobTest {

    private static String openDeleteHome() {
        openHomeMenu();
        return run("click Delete Home", "screen");
    }

    @Test
    void selectDeselectThenDeleteTheSelectedHome() {
        run("/sethome shed", "/sethome barn");
        String list = openDeleteHome();
        assertTrue(list.contains("[⌂ shed]") && list.contains("[⌂ barn]"), list);
        assertTrue(list.contains("[§7Select a home to delete]"), list);
        chat("Steve");

        String selected = run("click shed", "screen");
        assertTrue(selected.contains("[§c✖ shed]") && selected.contains("[§c✖ Delete \"shed\"]"), selected);
        String deselected = run("click shed", "screen");
        assertTrue(deselected.contains("[⌂ shed]") && deselected.contains("[§7Select a home to delete]"), deselected);
        // With nothing selected the big button does nothing.
        assertTrue(run("click Select a home", "screen").contains("== ✖ Delete Home =="));
        assertEquals("", chat("Steve"));

        // Selecting barn releases shed, so at most one home is marked.
        String switched = run("click shed", "click barn", "screen");
        assertTrue(switched.contains("[⌂ shed]") && switched.contains("[§c✖ barn]"), switched);
        Screen closed = openScreen();
        String menu = runPast(closed, "click Delete \"barn\"", "screen");
        assertTrue(chat("Steve").contains("Home 'barn' deleted."));
        // The menu entry for shed is matched by its start, as more text follows the name.
        assertTrue(menu.contains("== ⌂ My Homes ==") && menu.contains("[⌂ shed "), menu);
        assertFalse(menu.contains("barn"), menu);
    }

    @Test
    void withoutHomesItOffersToCreateOne() {
        // Removes both homes by command in case the other test already made them, so the screen
        // opens empty.
        run("/deletehome shed", "/deletehome barn");
        String empty = openDeleteHome();
        assertTrue(empty.contains("[§7No homes to delete]"), empty);
        Screen closed = openScreen();
        assertTrue(run("click Create a Home First", "screen").contains("== ✓ Create New Home =="));
        runPast(closed, "esc");
    }
}
