/*
 * Checks home cooldown timing by advancing ticks: 20 ticks take one second off, and ticks while
 * the player is offline take none. The time left is written in hours, minutes and seconds, with
 * leading zero parts dropped but an inner zero kept, as in 1m 0s.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Cooldowns count online time only, and how the remaining time is shown. */
class CooldownTest extends HostTest {

    @Test
    void cooldownCountsOneSecondPerTwentyTicksWhileOnlineOnly() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/setcooldown home 60",
                "join Alex", "as Alex", "/sethome a", "/gohome a");
        chat("Alex");
        // 19 ticks leave the full minute, and the 20th removes the first second.
        run("tick 19", "/cooldowninfo a", "tick 1", "/cooldowninfo a");
        assertEquals("Home 'a' is on cooldown. Remaining: §e1m 0s\nHome 'a' is on cooldown. Remaining: §e59s", chat("Alex"));

        // Offline time does not count.
        run("leave Alex", "tick 400", "join Alex", "as Alex");
        chat("Alex");
        run("/cooldowninfo a");
        assertEquals("Home 'a' is on cooldown. Remaining: §e59s", chat("Alex"));

        // 1160 ticks are 58 s, leaving 1 s of 59, and 20 more ticks end the cooldown.
        run("tick 1160", "/cooldowninfo a", "tick 20", "/cooldowninfo a");
        assertEquals("Home 'a' is on cooldown. Remaining: §e1s\nHome 'a' is §aavailable§r (no cooldown).", chat("Alex"));
    }

    @Test
    void remainingTimeIsShownInHoursMinutesAndSeconds() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/setcooldown home 4000",
                "join Bob", "as Bob", "/sethome h", "/gohome h");
        chat("Bob");
        run("/gohome h");
        assertEquals("§cHome 'h' is on cooldown. Remaining time: §e1h 6m 40s", chat("Bob"));
        // 2420 ticks are 121 s, and 4000 - 121 = 3879 s = 1h 4m 39s.
        run("tick 2420", "/homelist");
        assertTrue(chat("Bob").contains("  h §e[Cooldown: 1h 4m 39s]"));
    }
}
