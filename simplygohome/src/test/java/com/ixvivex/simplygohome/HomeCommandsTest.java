/*
 * Drives the home commands through chat on a shared host. In each test Steve sets the cooldown
 * settings, then a newly joined player uses the commands. Chat and the status position are
 * compared at each step. The tests cover the creation wait, the countdown and its cancellation by
 * moving, the cooldown started by a completed teleport, listing, deleting and case-insensitive
 * home names.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /sethome, /gohome, /deletehome, /homelist, /cooldowninfo. */
class HomeCommandsTest extends HostTest {

    @Test
    void goHomeWaitsForCreationThenTeleportsAfterCountdownAndStartsCooldown() {
        // A creation wait of 300 s is reported as 5m 0s, and a home cooldown of 1500 s as 25m 0s.
        run("op Steve", "as Steve", "/setcooldown creation 300", "/setcooldown delay 10", "/setcooldown home 1500",
                "join Alex", "as Alex", "tp 10.7 70 -5.2", "/sethome base");
        assertTrue(chat("Alex").contains("Home 'base' set. You can teleport to it after 5m 0s."));
        run("tp 40 64 40", "/gohome base");
        assertTrue(chat("Alex").contains("This home was just created. Wait "));

        // The 10 s delay is 200 ticks, and 100 + 99 stops one tick short. /cooldowninfo in the
        // middle of the countdown shows that the cooldown has not started yet.
        run("as Steve", "/setcooldown creation 0", "as Alex", "/gohome base", "tick 100", "/cooldowninfo base", "tick 99");
        assertEquals("§aTeleporting to 'base' in 10 seconds... §eDon't move!\n§e5...\n"
                + "Home 'base' is §aavailable§r (no cooldown).\n§e3...\n§e1...", chat("Alex"));
        assertTrue(run("status").contains("Alex at 40.0 64.0 40.0 in minecraft:overworld"));

        // The 200th tick completes the teleport, to the centre of the block at floor(10.7),
        // floor(-5.2) = 10, -6.
        run("tick 1");
        assertTrue(chat("Alex").contains("Teleported to home 'base'."));
        assertTrue(run("status").contains("Alex at 10.5 70.0 -5.5 in minecraft:overworld"));
        run("/gohome base");
        assertEquals("§cHome 'base' is on cooldown. Remaining time: §e25m 0s", chat("Alex"));
    }

    @Test
    void movingOffTheBlockCancelsTheTeleport() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 10",
                "join Bob", "as Bob", "/sethome mine", "tp 20.1 64 20.1", "/gohome mine", "tick 50",
                "tp 20.9 64.5 20.9", "tick 5");
        assertFalse(chat("Bob").contains("cancelled"));
        run("tp 21.2 64 20.5", "tick 1");
        assertTrue(chat("Bob").contains("§cTeleport cancelled! You moved."));
        // After the cancel, the remaining ticks bring no teleport and no cooldown.
        run("tick 200", "/cooldowninfo mine");
        assertTrue(run("status").contains("Bob at 21.2 64.0 20.5"));
        assertEquals("Home 'mine' is §aavailable§r (no cooldown).", chat("Bob"));
    }

    @Test
    void homeListCooldownInfoAndDeleteHome() {
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/setcooldown home 1500",
                "join Carl", "as Carl", "/homelist");
        assertTrue(chat("Carl").contains("You have no homes set. Use /sethome <name> to create one."));

        // "Farm" is reached as "farm" and listed in lower case, while /cooldowninfo echoes the
        // name as typed ("FARM").
        run("/sethome Farm", "/sethome mine", "/gohome farm");
        chat("Carl");
        run("/homelist", "/cooldowninfo FARM", "/cooldowninfo mine");
        String chat = chat("Carl");
        assertTrue(chat.contains("=== Your Homes (2/3) ==="));
        assertTrue(chat.contains("  farm §e[Cooldown: 25m 0s]"));
        assertTrue(chat.contains("  mine §a[Available]"));
        assertTrue(chat.contains("Home 'FARM' is on cooldown. Remaining: §e25m 0s"));
        assertTrue(chat.contains("Home 'mine' is §aavailable§r (no cooldown)."));

        // Deleting a home drops its cooldown: a new home of that name starts fresh.
        run("/deletehome farm", "/homelist", "/sethome farm", "/cooldowninfo farm");
        chat = chat("Carl");
        assertTrue(chat.contains("Home 'farm' deleted."));
        assertTrue(chat.contains("=== Your Homes (1/3) ==="));
        assertTrue(chat.contains("Home 'farm' is §aavailable§r (no cooldown)."));

        // An unknown name gets only this reply.
        run("/gohome nowhere");
        assertEquals("Home not found.", chat("Carl"));
    }
}
