/*
 * Tests the /tpa family of commands among several joined players. An accepted request moves the
 * requester to the target after the set delay, or at once with no delay, and a deny tells both
 * sides. An expired request tells both sides and can no longer be accepted. A used teleport starts
 * a cooldown that blocks new requests and that acceleration recipes shorten, and a target with a
 * pending request refuses another.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.playerteleport.PlayerTeleportManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PlayerTeleportTest extends HostTest {

    @Test
    void acceptedRequestMovesRequesterAfterDelayAndDenyTellsBoth() {
        // Bob is an operator only to set the delay, and he stands at 100 70 -40, the spot Alex
        // should land on.
        run("join Alex", "join Bob", "op Bob", "as Bob", "/setcooldown delay 3", "tp 100 70 -40", "as Alex", "/tpa Bob");
        assertTrue(chat("Alex").contains("Teleport request sent to Bob."));
        assertTrue(chat("Bob").contains("§eAlex §awants to teleport to you."));

        run("as Bob", "/tpaccept");
        assertTrue(chat("Bob").contains("Alex is teleporting to you... Please wait 3 seconds!"));
        assertTrue(chat("Alex").contains("Teleporting to Bob in 3 seconds..."));
        ServerPlayer alex = host.player("Alex");
        // A 3-second delay is 60 ticks: after 59 ticks Alex is still at spawn x 0.5, and tick 60
        // moves him onto Bob's exact coordinates.
        run("tick 59");
        assertEquals(0.5, alex.getX());
        run("tick 1");
        assertEquals(100, alex.getX());
        assertEquals(70, alex.getY());
        assertEquals(-40, alex.getZ());

        run("join Cara", "as Cara", "/tpa Bob", "as Bob", "/tpdeny");
        assertTrue(chat("Bob").contains("Teleport request from Cara denied."));
        assertTrue(chat("Cara").contains("Bob denied your teleport request."));

        // With delay 0 the accept moves Cara at once and reports that she has been teleported
        // instead of a wait.
        run("/setcooldown delay 0", "as Cara", "/tpa Bob", "as Bob", "/tpaccept");
        assertTrue(chat("Bob").contains("Cara has been teleported to you."));
        assertEquals(100, host.player("Cara").getX());
    }

    @Test
    @SuppressWarnings("unchecked")
    void requestExpiresWithMessageToBoth() throws Exception {
        run("join Dan", "join Eve", "as Dan", "/tpa Eve");
        chat("Dan");
        chat("Eve");
        // The deadlines are reached through reflection by field name, so renaming requestTimeouts
        // breaks this test. Setting every deadline to 0 puts it in the past, so the request
        // expires within the next 20 ticks instead of after its normal wait.
        Field field = PlayerTeleportManager.class.getDeclaredField("requestTimeouts");
        field.setAccessible(true);
        ((Map<UUID, Long>) field.get(PlayerTeleportManager.getInstance())).replaceAll((uuid, time) -> 0L);
        run("tick 20");
        assertTrue(chat("Dan").contains("§cYour teleport request to Eve has expired."));
        assertTrue(chat("Eve").contains("§cTeleport request from Dan has expired."));
        run("as Eve", "/tpaccept");
        assertTrue(chat("Eve").contains("You have no pending teleport requests"));
    }

    @Test
    void cooldownBlocksRequestsAndAccelerationSpendsItems() {
        // Ivy is an operator only to set delay 0, so her accepted /tpa completes at once and
        // starts the 20-minute cooldown.
        run("join Ivy", "join Jack", "op Ivy", "as Ivy", "/setcooldown delay 0", "/tpacooldown");
        assertTrue(chat("Ivy").contains("You can teleport to other players! (No cooldown)"));
        run("/tpa Jack", "as Jack", "/tpaccept", "as Ivy", "/tpacooldown");
        assertTrue(chat("Ivy").contains("§ePlayer teleport cooldown: §c20m 0s §eremaining"));

        // Jack's chat is cleared first, so an empty chat later shows that the refused request
        // never reached him.
        chat("Jack");
        run("/tpa Jack");
        assertTrue(chat("Ivy").contains("§cYou are on cooldown for player teleport. Remaining: §e20m 0s"));
        assertTrue(chat("Jack").isEmpty());

        run("/listptpaccelerations");
        String list = chat("Ivy");
        assertTrue(list.contains("=== Player Teleport Acceleration Recipes ==="));
        assertTrue(list.contains("§e8 x Gold Ingot -> Reduce 10 minutes"));
        assertTrue(list.contains("Use: /acceleratetpa gold_tp_accel"));

        // Ten ingots are given and the recipe takes 8, so 2 remain, and 20 minutes less 10 leaves
        // 10m 0s.
        run("give minecraft:gold_ingot 10", "/acceleratetpa gold_tp_accel");
        assertTrue(chat("Ivy").contains("Consumed 8 x Gold Ingot. Reduced cooldown by 10m 0s. Remaining: 10m 0s"));
        assertTrue(run("status").contains("Inventory: 2 minecraft:gold_ingot\n"));
        run("/tpacooldown");
        assertTrue(chat("Ivy").contains("§c10m 0s §eremaining"));
    }

    @Test
    void busyTargetIsRefused() {
        // Kim's request to Max is still pending when Lou asks, so Lou is refused and Max hears
        // only about Kim.
        run("join Kim", "join Lou", "join Max", "as Kim", "/tpa Max", "as Lou", "/tpa Max");
        assertTrue(chat("Lou").contains("Player Max already has a pending request"));
        String max = chat("Max");
        assertTrue(max.contains("Kim §awants to teleport to you."));
        assertFalse(max.contains("Lou"));
    }
}
