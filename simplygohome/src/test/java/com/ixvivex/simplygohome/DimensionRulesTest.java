/*
 * Checks the End and cross-dimension rules on a running host. Each test first resets the rules
 * through rules(). It then moves a player into the End or the Nether with tp and drains chat so
 * that only the command's answer is compared. Finally it asserts the refusal text and, from the
 * host's status output, where the player ended up. Steve is made operator to change settings,
 * while the other players join only to act.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The End and cross-dimension rules (/setendrule) as players meet them. */
class DimensionRulesTest extends HostTest {

    /** All End rules allowed except the given changes, instant teleports and no creation wait. */
    private static void rules(String... changes) {
        // Steve is opped first because the settings lines that follow run as him. A creation wait
        // of 0 makes a home usable as soon as it is set, and a delay of 0 makes teleports land
        // without a countdown.
        run("op Steve", "as Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/setfeature death true");
        // The host lives for the whole test class, so every rule is switched back on before any
        // change is applied; otherwise a rule an earlier test turned off would leak into this one.
        for (String rule : new String[] {"tpa", "sethome", "death", "crossdim", "ixvivex"}) {
            run("/setendrule " + rule + " true");
        }
        // Each change is the rest of a /setendrule line, such as "sethome false", and it is
        // applied after the reset so it takes effect.
        for (String change : changes) {
            run("/setendrule " + change);
        }
    }

    @Test
    void setHomeInTheEndCanBeRefused() {
        rules("sethome false");
        run("join Alex", "as Alex", "tp 100 50 0 the_end");
        chat("Alex");
        // The refused /sethome leaves no home behind, so /homelist reports none, and the Nether
        // home then succeeds, showing that the rule covers The End only.
        run("/sethome e", "/homelist", "tp 0 64 0 the_nether", "/sethome n");
        assertEquals("Setting homes in The End is disabled by the server.\n"
                + "You have no homes set. Use /sethome <name> to create one.\nHome 'n' set.", chat("Alex"));
    }

    @Test
    void goHomeToAnEndHomeCanBeRefused() {
        rules();
        // The End home is set while the rule still allows it, and only then does Steve turn off
        // ixvivex, the rule that governs teleports to End homes.
        run("join Bob", "as Bob", "tp 100.2 50 0.2 the_end", "/sethome e", "as Steve", "/setendrule ixvivex false", "as Bob");
        chat("Bob");
        // The refusal happens both from inside the End and from the overworld, so it depends on
        // where the home is, not where the player stands.
        run("tp 5 50 5 the_end", "/gohome e", "tp 0 64 0", "/gohome e");
        String refused = "Teleporting to homes in The End is disabled by the server.";
        assertEquals(refused + "\n" + refused, chat("Bob"));
        assertTrue(run("status").contains("Bob at 0.0 64.0 0.0 in minecraft:overworld"));

        run("as Steve", "/setendrule ixvivex true", "as Bob", "/gohome e");
        // A home set at 100.2, 0.2 is reached at 100.5, 0.5, the centre of its block: floor(100.2)
        // + 0.5 = 100.5.
        assertTrue(run("status").contains("Bob at 100.5 50.0 0.5 in minecraft:the_end"));
    }

    @Test
    void crossDimensionRuleBlocksOnlyHomesInAnotherDimension() {
        rules("crossdim false");
        run("join Carl", "as Carl", "tp 30 70 30 the_nether", "/sethome n", "tp 0 64 0");
        chat("Carl");
        // Carl stands in the overworld and the home is in the Nether, so crossdim refuses the
        // teleport.
        run("/gohome n");
        assertEquals("Cross-dimension teleport is disabled by the server.", chat("Carl"));
        assertTrue(run("status").contains("Carl at 0.0 64.0 0.0 in minecraft:overworld"));

        // From inside the Nether the same home works, so crossdim only blocks a home in a
        // different dimension.
        run("tp 1 70 1 the_nether", "/gohome n");
        assertTrue(run("status").contains("Carl at 30.5 70.0 30.5 in minecraft:the_nether"));
    }

    @Test
    void tpaToAPlayerInTheEndCanBeRefused() {
        rules("tpa false");
        run("join Dave", "as Dave", "tp 0 64 0 the_end", "join Eve", "as Eve");
        chat("Dave");
        chat("Eve");
        run("/tpa Dave");
        assertEquals("Teleport requests to players in The End are disabled by the server", chat("Eve"));
        // Besides the refusal sent to Eve, the request never reaches Dave.
        assertFalse(chat("Dave").contains("wants to teleport to you"));
    }

    @Test
    void goDeathToADeathInTheEndCanBeRefused() {
        rules("death false");
        run("join Finn", "as Finn", "tp 5 40 5 the_end", "die");
        chat("Finn");
        run("/godeath");
        assertEquals("Death teleport to The End is disabled by the server.", chat("Finn"));
        // After dying, Finn stands at 0.5 64.0 0.5 in the overworld, and the refused /godeath
        // leaves him there instead of taking him to the End.
        assertTrue(run("status").contains("Finn at 0.5 64.0 0.5 in minecraft:overworld"));
    }
}
