/*
 * Opens several screens directly, each with a null parent, and checks what they send. A typed
 * player name becomes /tpa, and the requests screen's deny becomes /tpdeny. A typed home gets a
 * cooldown report or an emergency cost. The acceleration selection replaces itself with the home's
 * acceleration screen, and the simplified emergency screen shows the base cost and lists homes.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.client.gui.AccelerationSelectionScreen;
import com.ixvivex.simplygohome.client.gui.CooldownInfoScreen;
import com.ixvivex.simplygohome.client.gui.EmergencyTeleportScreen;
import com.ixvivex.simplygohome.client.gui.HomeAccelerationScreen;
import com.ixvivex.simplygohome.client.gui.PlayerTeleportScreen;
import com.ixvivex.simplygohome.client.gui.PlayerTeleportScreenSimple;
import com.ixvivex.simplygohome.client.gui.SimplifiedEmergencyScreen;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Screens nothing in the mod opens, opened directly over no screen; Steve has "cool" on cooldown and Alex is online. */
class UnopenedScreensTest extends ScreenJobTest {

    @BeforeAll
    static void homeOnCooldownAndAlex() {
        // Runs once for the class. Delay 0 makes /gohome move Steve at once and put 'cool' on
        // cooldown, which the acceleration, cooldown-info and emergency screens then show or
        // price.
        run("op Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/sethome cool", "/gohome cool", "join Alex");
    }

    private static String open(Screen screen) {
        host.client().gui.setScreen(screen);
        // One empty step runs after the screen is set and before it is printed.
        run("");
        return screen();
    }

    @Test
    void playerTeleportScreenSendsTpaToTheTypedName() {
        String screen = open(new PlayerTeleportScreen(null));
        assertTrue(screen.contains("== ✦ Player Teleport ==") && screen.contains("§aReady to teleport! §7(No cooldown)"), screen);
        run("click Player Name", "type Alex", "click Send Teleport Request");
        assertNull(host.client().gui.screen());
        assertTrue(chat("Steve").contains("Teleport request sent to Alex."));
        // Alex denies, so no request from Steve stays pending for the tests after this one.
        run("as Alex", "/tpdeny", "as Steve");
    }

    @Test
    void manageRequestsOpensTheRequestScreenWhoseDenySendsTpdeny() {
        // Alex's request to Steve gives the deny button something to refuse. The requests screen
        // still prints that it detected none, while the deny does reach the server.
        run("as Alex", "/tpa Steve", "as Steve");
        open(new PlayerTeleportScreen(null));
        String requests = run("click Manage Requests", "screen");
        assertTrue(requests.contains("== ☰ Teleport Requests ==") && requests.contains("No pending requests detected"), requests);
        chat("Steve");
        assertTrue(run("click Deny Request", "screen").contains("== ✦ Player Teleport =="));
        assertTrue(chat("Steve").contains("Teleport request from Alex denied."));
        assertTrue(chat("Alex").contains("Steve denied your teleport request."));
    }

    @Test
    void simplePlayerTeleportScreenSendsTpaAndStaysOpen() {
        open(new PlayerTeleportScreenSimple(null));
        String screen = run("click Player Name", "type Alex", "click Send Teleport Request", "screen");
        assertTrue(screen.contains("== Player Teleport =="), screen);
        assertTrue(chat("Steve").contains("Teleport request sent to Alex."));
        run("as Alex", "/tpdeny", "as Steve");
    }

    @Test
    void accelerationSelectionReplacesItselfWithTheHomesAccelerationScreen() {
        String screen = open(new AccelerationSelectionScreen(null, "cool"));
        // The selection screen never stays current: the host shows HomeAccelerationScreen instead.
        assertInstanceOf(HomeAccelerationScreen.class, host.client().gui.screen());
        assertTrue(screen.contains("[Accelerate: cool]\n[§cCurrent Cooldown: "), screen);
        // Back goes to the selection screen's parent, not to the selection screen.
        run("esc");
        // The parent is null, so Esc leaves no screen open.
        assertNull(host.client().gui.screen());
    }

    @Test
    void cooldownInfoScreenSendsCooldowninfoForTheTypedHome() {
        open(new CooldownInfoScreen(null));
        run("click Home Name", "type cool", "click Check Home Cooldown");
        assertNull(host.client().gui.screen());
        assertTrue(chat("Steve").contains("Home 'cool' is on cooldown. Remaining: "));
    }

    @Test
    void emergencyTeleportScreenSendsEmergencyhomeForTheTypedHome() {
        String screen = open(new EmergencyTeleportScreen(null));
        assertTrue(screen.contains("== ◆ Emergency Teleport ==") && screen.contains("Enter home name to see costs"), screen);
        run("click Home Name", "type cool", "click Request Emergency Teleport");
        assertNull(host.client().gui.screen());
        // 'cool' is on cooldown, and the cost asked for it is 4 diamonds, while other screens show
        // a base cost of 1.
        assertTrue(chat("Steve").contains("You need 4 x Diamond for emergency teleport"));
    }

    @Test
    void simplifiedEmergencyScreenShowsTheBaseCostAndSendsHomelist() {
        String screen = open(new SimplifiedEmergencyScreen(null));
        assertTrue(screen.contains("[!] EMERGENCY TELEPORT [!]") && screen.contains("Base cost: 1 diamond"), screen);
        run("click View Homes");
        assertNull(host.client().gui.screen());
        // The header counts Steve's one home, 'cool', out of 5.
        assertTrue(chat("Steve").contains("=== Your Homes (1/5) ==="));
    }
}
