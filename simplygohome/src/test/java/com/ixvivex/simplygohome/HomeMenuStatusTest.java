package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomeMenuStatusTest extends ScreenJobTest {

    private static void assertShows(String screen, String... lines) {
        for (String line : lines) {
            assertTrue(screen.contains(line + "\n"), "missing " + line + " in\n" + screen);
        }
    }

    /** Status priority New > End blocked > Other dim > Cooldown > Ready, and which buttons each state and feature flag leaves usable. */
    @Test
    void statusFollowsItsPriorityAndBlocksTheButtons() {
        run("op Steve", "/setcooldown delay 0", "/setendrule ixvivex false");
        run("/sethome base", "tp 10 64 10 the_end", "/sethome far", "tp 10 64 10 the_nether", "/sethome neth", "tp 0 64 0");

        // Within the 5-minute creation wait, New wins even over End blocked.
        String menu = openHomeMenu().replaceAll("New: (5m 0s|4m 5\\ds)", "New: 5m");
        assertShows(menu, "[⌂ far §6[New: 5m]] (inactive)", "[⌂ neth §6[New: 5m]] (inactive)",
                "[⌂ base §6[New: 5m]] (inactive)\n[§c◆ Emergency] (inactive)\n[§b⏱ Accelerate] (inactive)");

        run("/setcooldown creation 0", "/gohome neth", "tp 0 64 0", "/setendrule crossdim false", "tick 20");
        // The End home is in another dimension too, but End blocked comes first; Other dim hides
        // neth's cooldown and blocks teleport and Emergency, not Accelerate.
        assertShows(screen(), "[⌂ far §8[End blocked]] (inactive)\n[§c◆ Emergency] (inactive)\n[§b⏱ Accelerate] (inactive)",
                "[⌂ neth §8[Other dim]] (inactive)\n[§c◆ Emergency] (inactive)\n[§b⏱ Accelerate]",
                "[⌂ base §a[Ready]]\n[§c◆ Emergency]\n[§b⏱ Accelerate] (inactive)");

        run("/setendrule crossdim true", "/setendrule ixvivex true", "tick 20");
        assertShows(screen(), "[⌂ far §a[Ready]]", "[⌂ neth §c[Cooldown: 24m 58s]]\n[§c◆ Emergency]\n[§b⏱ Accelerate]");

        // Features the server turns off grey out their buttons.
        run("/setfeature emergency false", "/setfeature acceleration false", "tick 20");
        assertShows(screen(), "[⌂ neth §c[Cooldown: 24m 57s]]\n[§8◆ Emergency] (inactive)\n[§8⏱ Accelerate] (inactive)");
    }
}
