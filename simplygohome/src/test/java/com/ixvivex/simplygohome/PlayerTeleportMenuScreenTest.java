/*
 * Drives the Player Teleport menu reached from the inventory's TP Home button. The menu lists
 * online players other than Steve, and a click on one sends /tpa and closes the menu. After the
 * teleport, the cooldown disables requests and enables an Accelerate screen whose recipe buttons
 * spend items. runPast checks along the way that screens closed earlier stop rebuilding when later
 * updates arrive.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class PlayerTeleportMenuScreenTest extends ScreenJobTest {

    private static String openPlayerTeleport() {
        openHomeMenu();
        return run("click Player Teleport", "screen");
    }

    @Test
    void listsOthersClickSendsTpaAndItsAccelerationSendsAcceleratetpa() {
        // The tp moves Steve away from spawn. Once Alex accepts, Steve's status at 0.5 64.0 0.5
        // shows he reached Alex.
        run("op Steve", "/setcooldown delay 0", "join Alex", "tp 20 64 20");
        String menu = openPlayerTeleport();
        assertTrue(menu.contains("== ✦ Player Teleport ==") && menu.contains("1 player online\n"), menu);
        assertTrue(menu.contains("[Player Teleport §a[Ready]]\n[§b⏱ Accelerate] (inactive)\n[§a✦ Alex §7- Click to request]"), menu);
        assertFalse(menu.contains("✦ Steve"), menu);
        chat("Steve");

        // Keeps the menu the click is about to close, so runPast can check later that it no longer
        // rebuilds.
        Screen closed = openScreen();
        run("click Alex");
        assertNull(host.client().gui.screen());
        assertTrue(chat("Steve").contains("Teleport request sent to Alex."));
        assertTrue(chat("Alex").contains("Steve §awants to teleport to you."));
        run("as Alex", "/tpaccept", "as Steve");
        assertTrue(run("status").contains("Steve at 0.5 64.0 0.5"));
        chat("Steve");

        // On cooldown a click on Alex sends nothing; Accelerate opens the acceleration screen.
        menu = runPast(closed, "inventory", "click TP Home", "click Player Teleport", "screen");
        // Delay 0 made the teleport immediate, so the full 20-minute cooldown shows. A click on
        // Alex stays on the menu and sends no chat.
        assertTrue(menu.contains("[Player Teleport §c[Cooldown: 20m 0s]]\n[§b⏱ Accelerate]\n[§7✦ Alex §c(On Cooldown)]"), menu);
        assertTrue(run("click Alex", "screen").contains("== ✦ Player Teleport =="));
        assertEquals("", chat("Steve"));

        String accelerate = run("click Accelerate", "screen");
        assertTrue(accelerate.contains("== ⏱ Accelerate Player Teleport ==\n⏱ Accelerate Player Teleport\n§7Each recipe reduces a fixed amount of cooldown\n"), accelerate);
        // Four ender pearls take off 10 minutes, and with none carried the button is inactive. The
        // New value goes from 10m 0s to 9m 59s over the 20-tick wait because the cooldown keeps
        // running.
        assertTrue(accelerate.contains("[§74x Ender Pearl §7→ §e-10m 0s§7 (New: §e10m 0s§7)§c [Not enough]] (inactive)"), accelerate);
        run("give minecraft:ender_pearl 4", "tick 20");
        assertTrue(screen().contains("[§d4x Ender Pearl §7→ §e-10m 0s§7 (New: §e9m 59s§7)§a [Click]]"));

        accelerate = run("click Ender Pearl", "screen");
        assertTrue(chat("Steve").contains("Consumed 4 x Ender Pearl. Reduced cooldown by 10m 0s. Remaining: 9m 59s"));
        assertTrue(accelerate.contains("[§cCurrent Cooldown: 9m 59s]"), accelerate);
        closed = openScreen();
        assertTrue(runPast(closed, "esc", "screen").contains("[Player Teleport §c[Cooldown: 9m 59s]]"));
        closed = openScreen();
        // One more command runs after Esc, checking the screen closed just before it once more.
        runPast(closed, "esc", "/tpacooldown");
    }
}
