/*
 * Tests the Create New Home screen opened from the My Homes menu. A valid name sends /sethome and
 * returns to the menu, which shows the new home. An invalid name keeps the screen open with a red
 * message until the name is edited. The create button is disabled only in the End while the End
 * rule forbids sethome.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SetHomeScreenTest extends ScreenJobTest {

    @BeforeAll
    static void operator() {
        // Runs once for the class after ScreenJobTest's own setup. A creation wait of 0 lets the
        // tests set homes back to back.
        run("op Steve", "/setcooldown creation 0");
    }

    private static String openCreateHome() {
        openHomeMenu();
        return run("click New Home", "screen");
    }

    @Test
    void validNameSendsSethomeAndReturnsToTheMenu() {
        String create = openCreateHome();
        assertTrue(create.contains("== ✓ Create New Home =="), create);
        assertTrue(create.contains("{text box: hint 'Enter home name...'}"), create);

        // The name uses letters, a digit, _ and -, every kind of character the rule allows.
        String menu = run("type cabin_2-b", "click Create Home", "screen");
        assertTrue(chat("Steve").contains("Home 'cabin_2-b' set."));
        assertTrue(menu.contains("== ⌂ My Homes =="), menu);
        assertTrue(menu.contains("[⌂ cabin_2-b §a[Ready]]"), menu);
    }

    @Test
    void badNamesStayOnTheScreenWithTheirMessage() {
        openCreateHome();
        // Each row is a typed name and the message expected for it. 'café' shows that the accepted
        // letters are narrower than all letters.
        String[][] cases = {
            {"", "Please enter a home name"},
            {"my home", "Home name cannot contain spaces"},
            {"a", "Home name must be at least 2 characters"},
            {"bad!", "Only letters, numbers, _ and - allowed"},
            {"café", "Only letters, numbers, _ and - allowed"},
        };
        for (String[] c : cases) {
            String shown = run("type " + c[0], "click Create Home", "screen");
            assertTrue(shown.contains("== ✓ Create New Home ==") && shown.contains("\n§c" + c[1] + "\n"), shown);
        }
        // The message stays drawn until the name is edited.
        assertTrue(run("tick", "screen").contains("\n§cOnly letters, numbers, _ and - allowed\n"));
        assertFalse(run("type cafe", "screen").contains("§cOnly letters"));
        // No bad name reached the server, so Steve got no chat at all.
        assertEquals("", chat("Steve"));
    }

    @Test
    void createButtonIsBlockedOnlyInTheEndWhenTheEndRuleForbidsIt() {
        run("/setendrule sethome false");
        assertTrue(openCreateHome().contains("[§a✓ Create Home]\n"));
        run("tp 0 64 0 the_end");
        assertTrue(openCreateHome().contains("[§8✓ Create Home (End blocked)] (inactive)"));
        // The End rule is set back and Steve is moved again, so later tests do not start from the
        // changed state.
        run("/setendrule sethome true", "tp 0 64 0");
    }
}
