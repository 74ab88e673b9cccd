/*
 * Tests what joining and leaving do: the welcome chat with its operator-only admin section, the
 * per-player opt-out, and the teleport cooldown sent to the client on join. It also checks that a
 * pending home teleport is dropped on leave and that cooldown progress is written to homes.json on
 * leave. A second process on the same directory must find the homes, cooldowns and settings of the
 * first.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinLeaveTest extends HostTest {

    @Test
    void welcomeHasAdminSectionOnlyForOperators() {
        run("join Alex");
        String welcome = chat("Alex");
        assertTrue(welcome.contains("§a=== TP Home Mod ==="));
        assertFalse(welcome.contains("=== Admin Commands ==="));
        // The welcome is built at join, so Alex has to leave and rejoin before the operator status
        // shows up in it.
        run("op Alex", "leave Alex", "join Alex");
        assertTrue(chat("Alex").contains("§6=== Admin Commands ==="));
    }

    @Test
    void tphomemsgOffHidesWelcomeOnLaterJoins() {
        run("join Bob", "as Bob", "/tphomemsg off");
        assertTrue(chat("Bob").contains("TP Home join messages disabled for you."));
        run("leave Bob", "join Bob");
        assertFalse(chat("Bob").contains("=== TP Home Mod ==="));
    }

    @Test
    void joinSendsThePlayerTeleportCooldown() {
        // With delay 0 the accepted /tpa moves Steve at once, which starts his player teleport
        // cooldown before he leaves.
        run("op Steve", "as Steve", "/setcooldown delay 0", "join Fred", "/tpa Fred", "as Fred", "/tpaccept", "leave Steve");
        ClientHomeDataManager.setPlayerTeleportCooldown(0);   // a client started afresh knows none
        run("join Steve");
        // Read before any menu opens: the Player Teleport menu asks for it again itself.
        assertEquals(24000, ClientHomeDataManager.getPlayerTeleportCooldown());
    }

    @Test
    void leaveDropsPendingTeleport() {
        run("join Cara", "op Cara", "as Cara", "/setcooldown creation 0", "/setcooldown delay 5",
                "tp 10 70 10", "/sethome den", "tp 30 70 30", "/gohome den");
        assertTrue(chat("Cara").contains("Teleporting to 'den' in 5 seconds"));
        // Cara rejoins and stands at x 30 again, then 200 ticks pass, twice the 5-second delay;
        // she stays put, so the countdown did not survive the leave.
        run("leave Cara", "join Cara", "as Cara", "tp 30 70 30", "tick 200");
        assertEquals(30.0, host.player("Cara").getX());
        assertFalse(chat("Cara").contains("Teleported to home 'den'."));
    }

    @Test
    void leaveSavesCooldownProgress() throws Exception {
        run("join Dana", "op Dana", "as Dana", "/setcooldown creation 0", "/setcooldown delay 0",
                "/setcooldown home 1500", "/sethome shed", "/gohome shed", "tick 100");
        Path homes = gameDir.resolve("world/ixvivex/homes.json");
        // After 100 ticks online the time is not yet in the file; only the leave writes it.
        assertFalse(Files.readString(homes).contains("\"totalOnlineTime\": 100"));
        run("leave Dana");
        assertTrue(Files.readString(homes).contains("\"totalOnlineTime\": 100"));
    }

    @Test
    void secondRunFindsHomesCooldownsAndSettings(@TempDir Path dir) throws Exception {
        // Both runs share dir, so the second process sees what the first saved: a 1500-second
        // (25-minute) home cooldown less 100 ticks (5 seconds) leaves 24m 55s, and the delay
        // changed to 7 is kept.
        runProcess(dir, "op Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/sethome lodge",
                "/gohome lodge", "tick 100", "/setcooldown delay 7");
        String second = runProcess(dir, "/cooldowninfo lodge", "/sethome porch", "/gohome porch");
        assertTrue(second.contains("Home 'lodge' is on cooldown. Remaining: §e24m 55s"), second);
        assertTrue(second.contains("Teleporting to 'porch' in 7 seconds"), second);
    }
}
