/*
 * Walks the death-location screen, reached from the home menu, through its states: nothing
 * recorded, ready, cooling down, the gold acceleration sub-screen, clearing, and the blocked
 * states. Where a click closes or replaces the screen, the screen open before it is taken with
 * openScreen and handed to runPast for the steps that follow.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class DeathLocationScreenTest extends ScreenJobTest {

    private static String openDeathLocation() {
        openHomeMenu();
        return run("click Death Location", "screen");
    }

    @Test
    void showsTheDeathPointTeleportsAcceleratesAndClears() {
        String none = openDeathLocation();
        assertTrue(none.contains("[§7No death location recorded]\n[§7You haven't died yet!]"), none);

        // 20 ticks after dying, the open screen shows the new death point.
        run("tp 100 70 -50", "die", "tick 20");
        String death = screen();
        assertTrue(death.contains("[§7World: §eOverworld§7 | Location: §e100, 70, -50]"), death);
        assertTrue(death.contains("[☠ Teleport to Death Point §a[Ready]]\n[§c✖ Clear]\n[§6⌂ Back"), death);
        chat("Steve");

        Screen closed = openScreen();
        run("click Teleport to Death Point");
        // Starting the teleport closes the screen at once, and the 10 s delay is the 200 ticks
        // below.
        assertNull(host.client().gui.screen());
        assertTrue(chat("Steve").contains("Teleporting to 'death-location' in 10 seconds"));
        run("tick 200");

        death = runPast(closed, "inventory", "click TP Home", "click Death Location", "screen");
        // The 25 minute cooldown is the death cooldown started on arrival.
        assertTrue(death.contains("[☠ Teleport to Death Point §c[Cooldown: 25m 0s]] (inactive)"), death);
        String accelerate = run("click Acceleration Options", "screen");
        assertTrue(accelerate.contains("== ⏱ Death Location Acceleration =="), accelerate);
        // Half of 25m is shown before anything is spent. The button stays inactive while the
        // player has fewer than the 8 ingots.
        assertTrue(accelerate.contains("[§78x Gold Ingot §7→ §e-12m 30s§7 (New: §e12m 30s§7)§c [Not enough]] (inactive)"), accelerate);
        run("give minecraft:gold_ingot 8", "tick 20");
        chat("Steve");
        // One second has passed, so half of 24m 59s is taken off, shown as 12m 29s, and ceil(8 x
        // 1499/1500) = 8 ingots are used.
        accelerate = run("click Gold Ingot", "screen");
        assertTrue(chat("Steve").contains("Cooldown reduced by 12m 29s!"));
        assertTrue(accelerate.contains("[§cCurrent Cooldown: 12m 29s]"), accelerate);
        assertEquals(0, count("minecraft:gold_ingot"));

        closed = openScreen();
        // Esc from the acceleration screen returns to the death screen with the shorter cooldown.
        death = runPast(closed, "esc", "screen");
        assertTrue(death.contains("[☠ Teleport to Death Point §c[Cooldown: 12m 29s]] (inactive)"), death);
        closed = openScreen();
        String menu = run("click Clear", "screen");
        assertTrue(chat("Steve").contains("Death location cleared!"));
        assertTrue(menu.contains("== ⌂ My Homes =="), menu);
        assertTrue(runPast(closed, "click Death Location", "screen").contains("[§7No death location recorded]"));

        // Resized (init runs again), then closed: one removal is enough.
        closed = openScreen();
        closed.init(host.client(), 640, 360);
        runPast(closed, "esc", "click Death Location");
    }

    /** Disabled > End blocked > Other dim (Cooldown and Ready are in the test above); leaves no death point behind. */
    @Test
    void statusShowsTheFirstRuleThatBlocksTheTeleport() {
        // The death is in the End while the respawned player is in another dimension, and all
        // three rules are off, so each re-enabled rule reveals the next.
        run("op Steve", "tp 5 70 5 the_end", "die", "/setfeature death false", "/setendrule death false",
                "/setendrule crossdim false");
        String death = openDeathLocation();
        assertTrue(death.contains("[§7World: §eThe end§7 | Location: §e5, 70, 5]"), death);
        assertTrue(death.contains("[☠ Teleport to Death Point §8[Disabled]] (inactive)"), death);
        assertTrue(run("/setfeature death true", "tick 20", "screen").contains("§8[End blocked]] (inactive)"));
        assertTrue(run("/setendrule death true", "tick 20", "screen").contains("§8[Other dim]] (inactive)"));
        run("/setendrule crossdim true", "/cleardeath");
    }
}
