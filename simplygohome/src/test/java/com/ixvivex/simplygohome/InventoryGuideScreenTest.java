/*
 * Tests the one-time TP Home guide that the client opens over the inventory. The guide appears on
 * the tick after the inventory opens, and Esc returns to the inventory it covered. Once it has
 * been closed or used it stays hidden, even for a new process started on the same game directory.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryGuideScreenTest extends HostTest {

    @Test
    void guideOpensOverTheInventoryOnceThenEscReturnsToIt() {
        String inventory = run("inventory", "screen");
        assertTrue(inventory.contains("== Inventory =="), inventory);
        assertTrue(inventory.contains("Crafting recipe book: closed"), inventory);
        assertTrue(inventory.contains("[TP Home]"), inventory);

        // The guide did not show on the same step that opened the inventory; it needs one tick
        // before the screen is printed.
        String guide = run("tick", "screen");
        assertTrue(guide.contains("== TP Home guide =="), guide);
        assertTrue(guide.contains("[image ixvivex:textures/gui/inventory_guide.png]"), guide);
        assertTrue(guide.contains("[Open TP Home]"), guide);

        // Closed: back to the inventory it covered, and not shown again.
        assertTrue(run("esc", "tick", "screen").contains("== Inventory =="));
        // Opening the inventory again and ticking still shows the inventory, so the guide is shown
        // only once per game directory.
        assertTrue(run("esc", "inventory", "tick", "screen").contains("== Inventory =="));
        assertTrue(run("click TP Home", "screen").contains("== ⌂ My Homes =="));
    }

    @Test
    void closedOrUsedGuideStaysHiddenAfterARestart(@TempDir Path dirs) throws Exception {
        // Both ways of leaving the guide are tried, Esc and its own button, and each gets its own
        // directory, so one run's saved state cannot hide the guide for the other.
        for (String leave : new String[] {"esc", "click Open TP Home"}) {
            Path dir = dirs.resolve(leave.replace(' ', '_'));
            String first = runProcess(dir, "inventory", "tick", "screen", leave, "screen");
            assertTrue(first.contains("== TP Home guide =="), first);
            assertTrue(first.contains(leave.equals("esc") ? "== Inventory ==" : "== ⌂ My Homes =="), first);

            // A second process on the same directory must read the closed state back from disk.
            String second = runProcess(dir, "inventory", "tick", "screen");
            assertTrue(second.contains("== Inventory =="), second);
            assertFalse(second.contains("TP Home guide"), second);
        }
    }
}
