/*
 * Checks the death commands on a running host. A death is saved to the world's
 * death_locations.json under the player's UUID. /godeath waits 10 s, lands on the block centre in
 * the dimension of death, then starts a 25 minute cooldown. /acceleratedeath charges gold in
 * proportion to the cooldown left and halves it, and /cleardeath forgets the point.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DeathTest extends HostTest {

    @Test
    void dyingRecordsDeathPoint() throws Exception {
        run("join Alex", "as Alex", "tp 12 70 34", "die");
        assertTrue(chat("Alex").contains("Your death location has been recorded. Use §6/godeath§7 to return."));
        String saved = Files.readString(gameDir.resolve("world/ixvivex/death_locations.json"));
        assertTrue(saved.contains(host.player("Alex").getUUID().toString()));
    }

    @Test
    void goDeathLandsOnBlockCentreAfterDelayAndStartsCooldown() {
        run("join Bea", "as Bea", "tp 30.7 70 -20.2 the_nether", "die", "/deathcooldown");
        assertTrue(chat("Bea").contains("Death teleport is ready!"));

        run("/godeath");
        assertTrue(chat("Bea").contains("Teleporting to 'death-location' in 10 seconds..."));
        ServerPlayer bea = host.player("Bea");
        run("tick 199");
        // One tick short of the 200-tick delay, the player is still at the respawn x.
        assertEquals(0.5, bea.getX());
        run("tick 1");
        assertTrue(chat("Bea").contains("Teleported to your death location!"));
        assertEquals("minecraft:the_nether", bea.level().dimension().identifier().toString());
        assertEquals(30.5, bea.getX());
        assertEquals(70, bea.getY());
        // Coordinates become floor + 0.5, so -20.2 lands at -21 + 0.5 = -20.5.
        assertEquals(-20.5, bea.getZ());

        run("/deathcooldown", "/godeath");
        String chat = chat("Bea");
        assertTrue(chat.contains("Death teleport cooldown: 25m 0s"));
        // The refusal names the home 'death location', unlike the 'death-location' name used while
        // teleporting.
        assertTrue(chat.contains("Home 'death location' is on cooldown. Remaining time: §e25m 0s"));
    }

    @Test
    void accelerateDeathChargesScaledItemsAndHalvesCooldown() {
        // 200 ticks finish the delay and start the 30000-tick cooldown, and 20 more take one
        // second off.
        run("join Cid", "as Cid", "die", "/godeath", "tick 200", "tick 20", "give minecraft:gold_ingot 7",
                "/acceleratedeath gold_accel");
        // 29980 of 30000 ticks remain: ceil(8 x 0.9993) = 8
        assertTrue(chat("Cid").contains("Not enough items! Need 8 Gold Ingot (you have 7)"));

        run("give minecraft:gold_ingot 1", "/acceleratedeath gold_accel");
        String chat = chat("Cid");
        // Half of 29980 ticks is 14990, or 749.5 s, shown as 12m 29s.
        assertTrue(chat.contains("Cooldown reduced by 12m 29s!"));
        assertTrue(chat.contains("Remaining cooldown: 12m 29s"));
        assertTrue(run("status").contains("Inventory:\n"));

        // 14990 of 30000 ticks remain: ceil(8 x 0.4997) = 4
        run("give minecraft:gold_ingot 4", "/acceleratedeath gold_accel", "/deathcooldown");
        // Half of 14990 ticks leaves 7495, or 374.75 s, shown as 6m 14s, and all 4 ingots are
        // used.
        assertTrue(chat("Cid").contains("Death teleport cooldown: 6m 14s"));
        assertTrue(run("status").contains("Inventory:\n"));
    }

    @Test
    void clearDeathForgetsDeathPoint() {
        run("join Dee", "as Dee", "die", "/cleardeath");
        assertTrue(chat("Dee").contains("Death location cleared!"));
        run("/godeath");
        assertTrue(chat("Dee").contains("You don't have a recorded death location!"));
    }
}
