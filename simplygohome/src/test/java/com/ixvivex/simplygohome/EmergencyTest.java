/*
 * Exercises the chat-command emergency teleport. settings enables the feature and fixes the cost
 * inputs, and a player sets a home and visits it to start its cooldown. /emergencyhome then only
 * prints a warning, while /confirmemergency teleports, charges diamonds and applies the debuffs.
 * The last test starts a separate host process with its own config file, so it can raise the
 * amplifier limits without touching the shared host.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /emergencyhome, /confirmemergency, /cancelemergency. */
class EmergencyTest extends HostTest {

    /** Emergency on, instant teleports, no creation wait, a 10-minute home cooldown, and the given cost. */
    private static void settings(int baseItems, String rate) {
        // The cost tested below is baseItems + ceil(remaining seconds x rate), and /setcooldown
        // home 600 gives each visited home ten minutes of cooldown.
        run("op Steve", "as Steve", "/setfeature emergency true", "/setcooldown creation 0", "/setcooldown delay 0",
                "/setcooldown home 600", "/setemergency baseitems " + baseItems, "/setemergency rate " + rate);
    }

    @Test
    void emergencyWarnsThenTeleportsAtOnceForItemsWithDebuffs() {
        settings(2, "0.01");
        // tick 1200 is 60 s at 20 ticks a second, so 540 s of the 600 remain when the emergency is
        // asked for.
        run("join Alex", "as Alex", "tp 10.7 70 -5.2", "/sethome h", "/gohome h", "tick 1200",
                "tp 100 64 100", "give minecraft:diamond 11");
        chat("Alex");
        // 540 s left: 2 + ceil(540 x 0.01) = 8 diamonds; 9 minutes left gives level II weakness for 2 minutes.
        run("/emergencyhome h");
        assertEquals("§c=== EMERGENCY TELEPORT WARNING ===\n"
                + "§eThis will consume §c8 x Diamond\n"
                + "§eYou will receive debuffs:\n"
                + "  §7- Weakness II for 2 minutes\n"
                + "  §7- Slowness I for 2 minutes\n"
                + "§eRemaining cooldown: §c9m 0s\n"
                + "§aType §6/confirmemergency§a to proceed or §6/cancelemergency§a to cancel", chat("Alex"));
        // The warning alone leaves Alex where he was.
        assertTrue(run("status").contains("Alex at 100.0 64.0 100.0"));

        run("/confirmemergency", "/cooldowninfo h");
        // Confirming restarts the cooldown at the full 10m 0s instead of keeping the 9 minutes
        // that were left.
        assertEquals("Emergency teleport to 'h' completed!\nHome 'h' is on cooldown. Remaining: §e10m 0s", chat("Alex"));
        // Eleven diamonds given minus eight charged leaves three, and the effects last the 2
        // minutes from the warning, shown as 120 s.
        assertTrue(run("status").contains("Alex at 10.5 70.0 -5.5 in minecraft:overworld\nInventory: 3 minecraft:diamond\n"
                + "Effects: minecraft:weakness level 2 for 120 s minecraft:slowness level 1 for 120 s"));

        // Charging only on cooldown (config file only): a home off cooldown costs the base items.
        Config.emergencyAlwaysCharge.set(false);
        // "g" is new and never visited, so it has no cooldown and costs only the base 2 diamonds,
        // leaving 1 of the 3.
        run("tp 30 64 30", "/sethome g", "tp 100 64 100", "/emergencyhome g", "/confirmemergency");
        Config.emergencyAlwaysCharge.set(true);
        assertTrue(chat("Alex").endsWith("Emergency teleport to 'g' completed!"));
        assertTrue(run("status").contains("Alex at 30.5 64.0 30.5 in minecraft:overworld\nInventory: 1 minecraft:diamond\n"));
    }

    @Test
    void cancelEmergencyDropsTheRequest() {
        // A base of 1 and a rate of 0.00148 match the default cost traced at the end of this
        // class.
        settings(1, "0.00148");
        run("join Bob", "as Bob", "/sethome h", "/gohome h", "tp 50 64 50", "give minecraft:diamond 10", "/emergencyhome h");
        chat("Bob");
        run("/cancelemergency", "/confirmemergency");
        assertEquals("Emergency teleport cancelled.\nNo pending emergency teleport request", chat("Bob"));
        // The empty Effects line and the ten untouched diamonds show that nothing was charged or
        // applied.
        assertTrue(run("status").contains("Bob at 50.0 64.0 50.0 in minecraft:overworld\nInventory: 10 minecraft:diamond\nEffects:\n"));
    }

    @Test
    void disabledEmergencyIsRefused() {
        settings(1, "0.00148");
        run("/setfeature emergency false", "join Carl", "as Carl", "/sethome h", "/gohome h", "give minecraft:diamond 10");
        chat("Carl");
        run("/emergencyhome h");
        assertEquals("Emergency teleport is disabled by the server.", chat("Carl"));
        // The feature is turned back on because the host is shared with the other tests in this
        // class.
        run("as Steve", "/setfeature emergency true");
    }

    /**
     * Debuff level and length by remaining cooldown (3, 5, 20 and 120 minutes), with both amplifiers
     * allowed up to 3 in the config file.
     */
    @Test
    void debuffsGrowWithTheRemainingCooldown(@TempDir Path dir) throws Exception {
        // The per-test temp directory gives runProcess a fresh game directory, and the properties
        // file is written before the process starts.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ixvivex.properties"),
                "emergency.weaknessAmplifier=3\nemergency.slownessAmplifier=3\n");
        // Each confirm restarts the cooldown with the home cooldown set just before it.
        String out = runProcess(dir, "op Steve", "/setcooldown creation 0", "/setcooldown delay 0",
                "give minecraft:diamond 64", "/setcooldown home 180", "/sethome h", "/gohome h",
                "/setcooldown home 300", "/emergencyhome h", "/confirmemergency", "status",
                "/setcooldown home 1200", "/emergencyhome h", "/confirmemergency", "status",
                "/setcooldown home 7200", "/emergencyhome h", "/confirmemergency", "status",
                "/emergencyhome h", "/confirmemergency", "status");
        // Only the status lines reporting effects are kept, one for each confirm.
        List<String> effects = out.lines().filter(line -> line.startsWith("Effects:")).toList();
        // The cooldown left at each request is 180, 300, 1200 and 7200 s. That gives levels 1, 2,
        // 3 and 3 for 60, 120, 240 and 480 s, so at the amplifier limit of 3 the level stops
        // rising while the length keeps doubling.
        assertEquals(List.of(
                "Effects: minecraft:weakness level 1 for 60 s minecraft:slowness level 1 for 60 s",
                "Effects: minecraft:weakness level 2 for 120 s minecraft:slowness level 2 for 120 s",
                "Effects: minecraft:weakness level 3 for 240 s minecraft:slowness level 3 for 240 s",
                "Effects: minecraft:weakness level 3 for 480 s minecraft:slowness level 3 for 480 s"), effects);
        // The process prints chat prefixed with the player's name, and this is the warning for the
        // 20-minute request.
        assertTrue(out.contains("[Steve]   §7- Weakness III for 4 minutes"));
        // Default cost 1 + ceil(seconds x 0.00148): 2 + 2 + 3 + 12 diamonds.
        assertTrue(out.contains("Inventory: 45 minecraft:diamond"));
    }
}
