/*
 * Drives the emergency confirmation screen through clicks. askForEmergency rebuilds the single
 * home "safe", can put it on cooldown, gives four diamonds and opens the screen from the home
 * menu. The tests then read the screen text, click START or CANCEL, and compare the position, the
 * effects and the diamond count. The host is shared by the class, so each request deletes and sets
 * "safe" again.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One home, "safe" at 30 70 30, set again by each test. */
class EmergencyConfirmScreenTest extends ScreenJobTest {

    @BeforeAll
    static void noWaits() {
        // Run once for the class: with no creation wait the new home is usable at once, and with
        // no delay /gohome teleports immediately and starts the cooldown.
        run("op Steve", "/setcooldown creation 0", "/setcooldown delay 0");
    }

    /** From spawn with 4 more diamonds, the menu's Emergency button; returns the screen the server answered with. */
    private static String askForEmergency(boolean onCooldown) {
        // With onCooldown the /gohome visits "safe" and so starts its cooldown; deleting the home
        // first drops any cooldown left by an earlier test.
        run("/deletehome safe", "tp 30 70 30", "/sethome safe", onCooldown ? "/gohome safe" : "");
        run("tp 0 64 0", "give minecraft:diamond 4");
        openHomeMenu();
        return run("click Emergency", "screen");
    }

    @Test
    void startTeleportsTakesTheDiamondsAndAppliesDebuffs() {
        // Counted before askForEmergency gives four diamonds, so an equal count at the end means
        // exactly four were consumed.
        int diamonds = count("minecraft:diamond");
        String confirm = askForEmergency(true);
        assertTrue(confirm.contains("== Emergency Teleport Confirmation ==\n[!] EMERGENCY TELEPORT [!]"), confirm);
        assertTrue(confirm.contains("[§6> §eTarget: §fsafe] (inactive)"), confirm);
        assertTrue(confirm.contains("[§6> §cCost: §f4 x Diamond] (inactive)"), confirm);
        assertTrue(confirm.contains("[§6> §4Weakness II + §9Slowness I§7 for §a4 minutes] (inactive)"), confirm);
        assertTrue(confirm.contains("[§6> §aClears cooldown (25m) - §eNo extra diamonds] (inactive)"), confirm);
        chat("Steve");

        run("click START EMERGENCY TELEPORT");
        assertTrue(chat("Steve").contains("Emergency teleport completed!"));
        // The screen is closed once the teleport completes.
        assertNull(host.client().gui.screen());
        String status = run("status");
        assertTrue(status.contains("Steve at 30.5 70.0 30.5 in minecraft:overworld"), status);
        // The four minutes shown on the screen appear in the status as 240 s for both effects.
        assertTrue(status.contains("Effects: minecraft:weakness level 2 for 240 s minecraft:slowness level 1 for 240 s"), status);
        assertEquals(diamonds, count("minecraft:diamond"));
    }

    @Test
    void withoutCooldownItCostsTheBaseDiamondAndStartStillTeleports() {
        int diamonds = count("minecraft:diamond");
        String confirm = askForEmergency(false);
        assertTrue(confirm.contains("[§6> §cCost: §f1 x Diamond] (inactive)"), confirm);
        assertTrue(confirm.contains("[§6> §cLow cooldown penalty - §eRequires 0 extra diamonds] (inactive)"), confirm);
        assertTrue(confirm.contains("[§6> §4Weakness I + §9Slowness I§7 for §a1 minutes] (inactive)"), confirm);

        run("click START EMERGENCY TELEPORT");
        String status = run("status");
        assertTrue(status.contains("Steve at 30.5 70.0 30.5 in minecraft:overworld"), status);
        assertTrue(status.contains("minecraft:weakness level 1 for 60 s"), status);
        // With no cooldown the cost is one diamond, so three of the four given remain.
        assertEquals(diamonds + 3, count("minecraft:diamond"));
    }

    @Test
    void cancelDropsTheRequestAndReturnsToTheMenu() {
        askForEmergency(true);
        // Counted after the four diamonds were given, so an equal count at the end means
        // cancelling took none.
        int diamonds = count("minecraft:diamond");
        chat("Steve");

        String back = run("click CANCEL", "screen");
        assertTrue(chat("Steve").contains("Emergency teleport cancelled."));
        assertTrue(back.contains("== ⌂ My Homes =="), back);
        // The request was dropped by CANCEL, so a later confirm finds nothing to carry out.
        run("/confirmemergency");
        assertTrue(chat("Steve").contains("No pending emergency teleport request"));
        assertTrue(run("status").contains("Steve at 0.0 64.0 0.0 in minecraft:overworld"));
        assertEquals(diamonds, count("minecraft:diamond"));
    }
}
