/*
 * Checks the home menu with its single home "base". The tests read its status label and buttons,
 * click through to each sub-screen and back with esc, and watch the cooldown text refresh. The
 * delay and the state of "base" are set up again by each test, because the host and its settings
 * are shared by the class.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The home menu with one home, "base", which each test sets up again as it needs it. */
class HomeMenuScreenTest extends ScreenJobTest {

    @BeforeAll
    static void noCreationWait() {
        // Only the creation wait is cleared for the whole class, because the tests need different
        // delays.
        run("op Steve", "/setcooldown creation 0");
    }

    /** A fresh "base" here, on cooldown after a teleport without delay. */
    private static void baseOnCooldown() {
        // With no delay, /gohome teleports at once and starts the 25-minute cooldown shown in the
        // menu.
        run("/deletehome base", "/sethome base", "/setcooldown delay 0", "/gohome base");
    }

    @Test
    void teleportButtonSendsGohomeAndStartsTheCountdown() {
        // A 10 s delay makes a click start a countdown instead of teleporting at once, and the
        // player moves away so the home is not underfoot.
        run("/setcooldown delay 10", "/deletehome base", "tp 40 70 40", "/sethome base", "tp 0 64 0");
        String menu = openHomeMenu();
        assertTrue(menu.contains("1 home available"), menu);
        assertTrue(menu.contains("[⌂ base §a[Ready]]"), menu);
        chat("Steve");

        run("click ⌂ base");
        // Clicking a home closes the menu.
        assertNull(host.client().gui.screen());
        assertTrue(chat("Steve").contains("Teleporting to 'base' in 10 seconds"));
    }

    @Test
    void buttonsOpenTheirScreensAndCloseReturnsToTheInventory() {
        baseOnCooldown();
        run("give minecraft:diamond 10");
        String menu = openHomeMenu();
        // A cooldown alone leaves teleport and Emergency usable and enables Accelerate.
        assertTrue(menu.contains("[⌂ base §c[Cooldown: 25m 0s]]\n[§c◆ Emergency]\n[§b⏱ Accelerate]\n"), menu);

        assertTrue(run("click Accelerate", "screen").contains("== ⏱ Accelerate Home =="));
        assertTrue(run("esc", "screen").contains("== ⌂ My Homes =="));
        assertTrue(run("click Emergency", "screen").contains("== Emergency Teleport Confirmation =="));
        assertTrue(run("esc", "screen").contains("== ⌂ My Homes =="));
        assertTrue(run("click New Home", "screen").contains("== ✓ Create New Home =="));
        assertTrue(run("esc", "screen").contains("== ⌂ My Homes =="));
        assertTrue(run("click Delete Home", "screen").contains("== ✖ Delete Home =="));
        assertTrue(run("esc", "screen").contains("== ⌂ My Homes =="));
        assertTrue(run("click Close", "screen").contains("== Inventory =="));
        // This drops any pending emergency request so that later tests on this host start without
        // one.
        run("/cancelemergency");
    }

    @Test
    void cooldownShownIsRefreshedOnceASecond() {
        baseOnCooldown();
        String shown = cooldown(openHomeMenu());
        // Nineteen ticks are one short of a second, so the text stays the same; the twentieth tick
        // triggers the refresh.
        run("tick 19");
        assertEquals(shown, cooldown(screen()));
        run("tick");
        assertNotEquals(shown, cooldown(screen()));
    }

    /**
     * Returns the first "[Cooldown: …]" text on the screen, and fails the test if there is none.
     */
    private static String cooldown(String screen) {
        Matcher m = Pattern.compile("\\[Cooldown: ([^\\]]+)\\]").matcher(screen);
        assertTrue(m.find(), screen);
        return m.group(1);
    }
}
