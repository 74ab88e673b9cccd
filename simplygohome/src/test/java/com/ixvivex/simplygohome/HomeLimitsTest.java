/*
 * Checks how many homes a player may set. Steve removes the creation wait, and then regular
 * players and ops set homes until they hit their limit. The tests also check that overwriting an
 * existing name still works at the limit, and that a global limit set directly on HomeStorage caps
 * players with higher limits of their own.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.data.HomeStorage;

import org.junit.jupiter.api.Test;

/** How many homes a player may set. */
class HomeLimitsTest extends HostTest {

    /** The current player sets homes h1..hN; returns their chat. */
    private static String setHomes(String name, int count) {
        // Names run h1..hN, so only players who have no such homes yet gain new ones.
        for (int i = 1; i <= count; i++) {
            run("/sethome h" + i);
        }
        // Chat is drained once after all the homes are set, so the caller can check that no reply
        // mentioned a limit.
        return chat(name);
    }

    @Test
    void regularPlayersGetThreeHomesAndAdminsFive() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "join Alex", "as Alex");
        chat("Alex");
        assertFalse(setHomes("Alex", 3).contains("limit"));
        run("/sethome h4");
        assertEquals("Home limit reached (3)!", chat("Alex"));

        // Bob is opped before setting homes, which raises his limit from 3 to 5.
        run("join Bob", "op Bob", "as Bob");
        chat("Bob");
        assertFalse(setHomes("Bob", 5).contains("limit"));
        run("/sethome h6", "/homelist");
        String chat = chat("Bob");
        assertTrue(chat.contains("Home limit reached (5)!"));
        assertTrue(chat.contains("=== Your Homes (5/5) ==="));
    }

    @Test
    void overwritingAHomeAtTheLimitIsAllowed() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 0",
                "join Carl", "as Carl", "/sethome a", "/sethome b", "/sethome c", "tp 30.2 70 30.2");
        chat("Carl");
        // With a, b and c set, "B" matches b regardless of case, so it replaces b instead of
        // counting as a fourth home. The teleport then lands at the new spot, 30.5.
        run("/sethome B", "/gohome b");
        assertEquals("Home 'B' set.\nTeleported to home 'b'.", chat("Carl"));
        assertTrue(run("status").contains("Carl at 30.5 70.0 30.5"));
    }

    @Test
    void aGlobalLimitCapsAdminsAndOwnLimitsToo() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "join Eve", "op Eve", "/sethomelimit 4 Eve", "as Eve");
        chat("Eve");
        // A global limit of 2 caps Eve below both her own limit of 4 and the admin limit of 5. The
        // finally block clears it so that the storage, which outlives this test, does not carry
        // the cap into later tests.
        HomeStorage.get().setGlobalLimit(2);
        try {
            assertFalse(setHomes("Eve", 2).contains("limit"));
            run("/sethome h3");
            assertEquals("Home limit reached (2)!", chat("Eve"));
        } finally {
            HomeStorage.get().setGlobalLimit(null);
        }
    }
}
