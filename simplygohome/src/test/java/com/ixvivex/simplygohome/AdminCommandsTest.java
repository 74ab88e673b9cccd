/*
 * Checks the operator-only configuration commands end to end. Covered are role and per-player home
 * limits, the five cooldown settings, emergency costs, feature flags and End rules. Each is
 * verified through its chat reply, the saved properties file read by config(), and for some values
 * the client-side ClientHomeDataManager. Ada, Dot, Fay and Olga are made operators, while Eli
 * stays a regular player to show the commands are hidden from him.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;

import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AdminCommandsTest extends HostTest {

    @Test
    void homeLimitsByRoleAndPlayer() {
        // Ada is an operator, so the admin default of 1 is what stops her second home below, just
        // as the regular default stops Ben's.
        run("join Ada", "op Ada", "join Ben", "join Cal", "as Ada", "/sethomelimit 1 regulars", "/sethomelimit 1 admins");
        String ada = chat("Ada");
        assertTrue(ada.contains("Set default REGULAR home limit to 1."));
        assertTrue(ada.contains("Set default ADMIN home limit to 1."));
        run("/sethome a1", "/sethome a2", "as Ben", "/sethome b1", "/sethome b2");
        assertTrue(chat("Ada").contains("Home limit reached (1)!"));
        assertTrue(chat("Ben").contains("Home limit reached (1)!"));

        // A per-player limit overrides the role default: Ben can now hold two homes, and Cal gets
        // a limit without having set any home.
        run("as Ada", "/sethomelimit 2 Ben", "/sethomelimit 4 Cal", "/listcustomlimits count", "/listcustomlimits view 1 2");
        ada = chat("Ada");
        assertTrue(ada.contains("Set specific home limit for Ben to 2. (Priority > Role Defaults)"));
        assertTrue(ada.contains("Total players with specific limits: 2"));
        assertTrue(ada.contains(" Ben [Regular]: 2"));
        assertTrue(ada.contains(" Cal [Regular]: 4"));
        run("as Ben", "/sethome b2", "/homelist");
        assertTrue(chat("Ben").contains("=== Your Homes (2/2) ==="));

        // Clearing Ben's own limit drops him back to the regular default of 1. He already holds b1
        // and b2, so b3 is refused.
        run("as Ada", "/listcustomlimits clear Ben", "as Ben", "/sethome b3");
        assertTrue(chat("Ada").contains("Cleared specific limit for Ben."));
        assertTrue(chat("Ben").contains("Home limit reached (1)!"));
        // Only Cal still has a specific limit at this point, so clearing the range reports 1
        // player and the count falls to 0.
        run("as Ada", "/listcustomlimits clearrange 1 5", "/listcustomlimits count");
        ada = chat("Ada");
        assertTrue(ada.contains("Cleared specific limits for 1 players."));
        assertTrue(ada.contains("Total players with specific limits: 0"));
    }

    @Test
    void setCooldownAnswersAndSavesEachValue() throws IOException {
        // Every value is distinct, so each reply and property can be matched to the command that
        // set it.
        run("join Dot", "op Dot", "as Dot", "/setcooldown home 101", "/setcooldown player 102",
                "/setcooldown death 103", "/setcooldown delay 4", "/setcooldown creation 105");
        String dot = chat("Dot");
        assertTrue(dot.contains("Home cooldown set to 101 seconds"));
        assertTrue(dot.contains("Player teleport cooldown set to 102 seconds"));
        assertTrue(dot.contains("Death teleport cooldown set to 103 seconds"));
        assertTrue(dot.contains("Teleport delay set to 4 seconds"));
        // Only the creation cooldown reply also spells out the time, 105 s as 1m 45s.
        assertTrue(dot.contains("§aHome creation cooldown set to 105 seconds (1m 45s). Configuration saved."));
        Properties config = config();
        assertEquals("101", config.getProperty("cooldown.defaultCooldownSeconds"));
        assertEquals("102", config.getProperty("cooldown.playerTeleportCooldownSeconds"));
        assertEquals("103", config.getProperty("cooldown.deathTeleportCooldownSeconds"));
        assertEquals("4", config.getProperty("cooldown.teleportDelaySeconds"));
        assertEquals("105", config.getProperty("cooldown.homeCreationCooldownSeconds"));
        // The creation cooldown also reaches the client-side copy, checked straight after the
        // command.
        assertEquals(105, ClientHomeDataManager.getHomeCreationCooldownSeconds());

        // 61 is outside the accepted delay range, so the command is refused and the saved delay
        // stays at 4.
        run("/setcooldown delay 61");
        assertTrue(chat("Dot").contains("Value 61 is out of range"));
        assertEquals("4", config().getProperty("cooldown.teleportDelaySeconds"));
    }

    @Test
    void nonOperatorsAreToldAdminCommandsAreUnknown() {
        run("join Eli", "as Eli");
        // Drops the join messages, so each loop pass compares only the reply to its own command.
        chat("Eli");
        for (String command : new String[] {"setcooldown delay 5", "sethomelimit 9 regulars", "listcustomlimits count",
                "setemergency baseitems 2", "setfeature death false", "setendrule tpa false", "resetallconfigs",
                "setacceleration gold_accel 0.5"}) {
            run("/" + command);
            // Non-operators are told the bare command name is unknown, so the arguments after the
            // first space are cut from the expected text.
            assertEquals("Unknown command: /" + command.split(" ")[0], chat("Eli"));
        }
    }

    @Test
    void emergencyFeatureAndEndRuleSettingsAreSavedSyncedAndReset() throws IOException {
        run("join Fay", "op Fay", "as Fay", "/setemergency baseitems 3", "/setemergency rate 0.5");
        String fay = chat("Fay");
        assertTrue(fay.contains("§aEmergency teleport base items set to 3 items. Configuration saved."));
        // The rate is echoed with four decimals, while the file stores it as 0.5.
        assertTrue(fay.contains("§aEmergency teleport item rate set to 0.5000 per second. Configuration saved."));
        assertEquals("3", config().getProperty("emergency.baseItems"));
        assertEquals("0.5", config().getProperty("emergency.itemPerSecond"));

        run("/setfeature emergency false", "/setfeature");
        fay = chat("Fay");
        assertTrue(fay.contains("§aFeature 'emergency' set to false. Configuration saved."));
        // The flags are listed in a fixed order, and at this point only emergency is off.
        assertTrue(fay.contains("=== Feature Flags ===\nacceleration: true\nemergency: false\ndeath: true"));
        assertFalse(ClientHomeDataManager.isEmergencyEnabled());
        assertTrue(ClientHomeDataManager.isAccelerationEnabled());
        run("/setfeature acceleration false", "/setfeature death false");
        Properties config = config();
        assertEquals("false", config.getProperty("emergency.enabled"));
        assertEquals("false", config.getProperty("acceleration.enabled"));
        assertEquals("false", config.getProperty("death.enabled"));

        // Each pair is the /setendrule key and the property it writes under the end. prefix. The
        // keys do not all match the property names.
        String[][] rules = {{"tpa", "allowTpaToPlayersInEnd"}, {"sethome", "allowSetHomeInEnd"},
                {"death", "allowDeathTeleportInEnd"}, {"crossdim", "allowCrossDimensionHomeTeleport"},
                {"ixvivex", "allowTeleportToHomesInEnd"}};
        for (String[] rule : rules) {
            run("/setendrule " + rule[0] + " false");
            assertTrue(chat("Fay").contains("§aEnd rule '" + rule[0] + "' set to false. Configuration saved."));
            assertEquals("false", config().getProperty("end." + rule[1]));
        }
        // The last rule, keyed ixvivex, is the one the client copy reports as teleports to homes
        // in the End.
        assertFalse(ClientHomeDataManager.isAllowTeleportToHomesInEnd());
        run("/setendrule");
        assertTrue(chat("Fay").contains("=== Dimension / End Rules ===\ntpa: false"));

        // The reset undoes every change made above, including the disabled flags and End rules,
        // and the client copy follows.
        run("/resetallconfigs");
        assertTrue(chat("Fay").contains("§aAll configurations reset to defaults and saved."));
        config = config();
        assertEquals("1", config.getProperty("emergency.baseItems"));
        assertEquals("true", config.getProperty("emergency.enabled"));
        assertEquals("true", config.getProperty("end.allowTpaToPlayersInEnd"));
        assertEquals("1500", config.getProperty("cooldown.defaultCooldownSeconds"));
        assertTrue(ClientHomeDataManager.isEmergencyEnabled());
        // Acceleration was switched off above, so recipes listing again shows the reset turned it
        // back on.
        run("/listaccelerations");
        assertTrue(chat("Fay").contains("§eGold Ingot (base: 8, reduces 50%)"));

        run("/setacceleration ender_pearl_accel 0.25");
        assertTrue(chat("Fay").contains("Setting per-recipe acceleration percentage is not yet fully implemented."));
    }

    @Test
    void accelerationSwitchedBackOnOffersItsRecipesAgain() {
        run("join Olga", "op Olga", "as Olga", "/setcooldown creation 0", "/sethome spot",
                "/setfeature acceleration false", "/acceleratehome spot gold_accel");
        assertTrue(chat("Olga").contains("Acceleration system is disabled"));
        run("/setfeature acceleration true", "/listaccelerations");
        assertTrue(chat("Olga").contains("§eGold Ingot (base: 8, reduces 50%)"));
    }
}
