/*
 * Drives a running host through chat commands to check /listaccelerations and /acceleratehome: the
 * recipe list text, how many items a recipe charges, how much cooldown it removes, and that a
 * refused request leaves the inventory and the cooldown untouched. Each test first calls
 * homeCooldown, then has a fresh player set a home and teleport to it, so a home cooldown is
 * running before any item is spent.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /listaccelerations and /acceleratehome. */
class AccelerationTest extends HostTest {

    /** Instant teleports with no creation wait, and the given home cooldown. */
    private static void homeCooldown(int seconds) {
        // Steve is made operator first because the /setfeature and /setcooldown lines after it are
        // admin commands. Zero creation wait and zero delay let /sethome then /gohome start the
        // cooldown at once.
        run("op Steve", "as Steve", "/setfeature acceleration true", "/setcooldown creation 0", "/setcooldown delay 0",
                "/setcooldown home " + seconds);
    }

    @Test
    void accelerateHomeSpendsItemsAndHalvesTheCooldown() {
        homeCooldown(100);
        run("join Alex", "as Alex", "/listaccelerations");
        String list = chat("Alex");
        assertTrue(list.contains("=== Available Acceleration Recipes ==="));
        assertTrue(list.contains("§eEnder Pearl (base: 8, reduces 50%)\n§7  Use: /acceleratehome <home> ender_pearl_accel"));
        assertTrue(list.contains("§eGold Ingot (base: 8, reduces 50%)\n§7  Use: /acceleratehome <home> gold_accel"));
        assertTrue(list.contains("§eAmethyst Shard (base: 16, reduces 50%)\n§7  Use: /acceleratehome <home> amethyst_accel"));

        run("/sethome a", "/gohome a", "give minecraft:ender_pearl 10");
        // Reading the chat here drops the earlier replies, so the exact comparison below sees only
        // the acceleration reply and the cooldown line.
        chat("Alex");
        // Uppercase A still finds home a. With the full 100 s left the charge is ceil(8 x 1.0) = 8
        // pearls, leaving 2 of the 10, and half of 100 s is taken off.
        run("/acceleratehome A ender_pearl_accel", "/cooldowninfo a");
        assertEquals("Consumed 8 x Ender Pearl. Reduced cooldown by 50% (50s). Remaining: 50s\n"
                + "Home 'a' is on cooldown. Remaining: §e50s", chat("Alex"));
        assertTrue(run("status").contains("Inventory: 2 minecraft:ender_pearl\n"));
    }

    @Test
    void itemCountIsTheRemainingShareOfTheConfiguredCooldownRoundedUp() {
        homeCooldown(100);
        run("join Bob", "as Bob", "/sethome b", "/gohome b", "give minecraft:gold_ingot 20", "tick 1400");
        chat("Bob");
        // 30 s of 100 s left: ceil(8 x 0.3) = 3.
        run("/acceleratehome b gold_accel");
        assertEquals("Consumed 3 x Gold Ingot. Reduced cooldown by 50% (15s). Remaining: 15s", chat("Bob"));
        // The share is taken of the configured cooldown: 15 s of 200 s gives ceil(0.6) = 1.
        run("as Steve", "/setcooldown home 200", "as Bob", "/acceleratehome b gold_accel");
        assertEquals("Consumed 1 x Gold Ingot. Reduced cooldown by 50% (7s). Remaining: 7s", chat("Bob"));
        assertTrue(run("status").contains("Inventory: 16 minecraft:gold_ingot\n"));
    }

    @Test
    void shortOfItemsOrUnknownRecipeSpendsNothing() {
        homeCooldown(100);
        run("join Carl", "as Carl", "/sethome c", "/gohome c", "give minecraft:amethyst_shard 15");
        chat("Carl");
        run("/acceleratehome c amethyst_accel", "/acceleratehome c diamond_accel", "/cooldowninfo c");
        assertEquals("You need 16 x Amethyst Shard\nInvalid recipe ID: diamond_accel\n"
                + "Home 'c' is on cooldown. Remaining: §e1m 40s", chat("Carl"));
        assertTrue(run("status").contains("Inventory: 15 minecraft:amethyst_shard\n"));
    }
}
