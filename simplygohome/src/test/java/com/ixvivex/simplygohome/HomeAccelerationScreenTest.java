/*
 * Checks the accelerate screen. openOnHalfCooldown leaves "mine" with 10 of its 20 cooldown
 * minutes and opens the screen from the home menu. The tests then read the item rows, give items,
 * click and watch the once-a-second refresh. Turning the feature off is checked against the screen
 * that is already open.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HomeAccelerationScreenTest extends ScreenJobTest {

    @BeforeAll
    static void operator() {
        run("op Steve", "/setcooldown creation 0", "/setcooldown delay 0");
    }

    /** "mine" with 10 minutes of cooldown left out of a configured 20: half the full cost. */
    private static String openOnHalfCooldown() {
        // The home is visited under a 600 s cooldown, and only then is the setting raised to 1200.
        // The screen therefore sees 10m left of 20m, and each offer halves it: -5m 0s.
        run("/setcooldown home 600", "/deletehome mine", "/sethome mine", "/gohome mine", "/setcooldown home 1200");
        openHomeMenu();
        return run("click Accelerate", "screen");
    }

    @Test
    void costsFollowTheCooldownLeftAndAClickHalvesIt() {
        String screen = openOnHalfCooldown();
        assertTrue(screen.contains("[Accelerate: mine]\n[§cCurrent Cooldown: 10m 0s]"), screen);
        assertTrue(screen.contains("[§74x Ender Pearl §7→ §e-5m 0s§7 (New: §e5m 0s§7)§c [Not enough]] (inactive)"), screen);
        assertTrue(screen.contains("[§74x Gold Ingot "), screen);
        assertTrue(screen.contains("[§78x Amethyst Shard "), screen);

        // The inventory is read again when the screen refreshes, once a second.
        run("give minecraft:gold_ingot 4", "tick 20");
        screen = screen();
        // One second later 9m 59s remain, so half is shown as -4m 59s, leaving 4m 59s.
        assertTrue(screen.contains("[§64x Gold Ingot §7→ §e-4m 59s§7 (New: §e4m 59s§7)§a [Click]]\n"), screen);
        assertTrue(screen.contains("[§74x Ender Pearl §7→ §e-4m 59s§7 (New: §e4m 59s§7)§c [Not enough]] (inactive)"), screen);
        chat("Steve");

        screen = run("click Gold Ingot", "screen");
        assertTrue(chat("Steve").contains("Consumed 4 x Gold Ingot. Reduced cooldown by 50% (4m 59s). Remaining: 4m 59s"));
        assertTrue(screen.contains("[§cCurrent Cooldown: 4m 59s]"), screen);
        // All four gold ingots are consumed.
        assertEquals(0, count("minecraft:gold_ingot"));
        // Going back to the menu shows the reduced cooldown there too.
        assertTrue(run("esc", "screen").contains("[⌂ mine §c[Cooldown: 4m 59s]]"));
    }

    @Test
    void turningAccelerationOffEmptiesTheOpenScreen() {
        openOnHalfCooldown();
        String screen = run("/setfeature acceleration false", "tick 20", "screen");
        // The feature is turned back on before the assertions so that a failure cannot leave it
        // off for the other test on the shared host.
        run("/setfeature acceleration true");
        assertTrue(screen.contains("[§cAcceleration disabled by server]\n[§6← Back]"), screen);
        assertFalse(screen.contains("Ender Pearl"), screen);
    }
}
