/*
 * Tests the mod's custom payloads in two ways. Every codec must decode an encoded sample back to
 * an equal value, leaving no bytes unread. Payloads sent from Steve's client must make the server
 * act as the matching command would: start a countdown, open the emergency confirmation, teleport
 * or cancel on the reply, refuse with a reason, or spend items to cut a cooldown.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.client.gui.EmergencyTeleportConfirmScreen;
import com.ixvivex.simplygohome.network.AccelerateRequestPacket;
import com.ixvivex.simplygohome.network.DeathLocationRequestPacket;
import com.ixvivex.simplygohome.network.DeathLocationResponsePacket;
import com.ixvivex.simplygohome.network.EmergencyTeleportConfirmPacket;
import com.ixvivex.simplygohome.network.EmergencyTeleportConfirmResponsePacket;
import com.ixvivex.simplygohome.network.HomeListRequestPacket;
import com.ixvivex.simplygohome.network.HomeListResponsePacket;
import com.ixvivex.simplygohome.network.HomeListResponsePacket.HomeData;
import com.ixvivex.simplygohome.network.ModSettingsSyncPacket;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownPacket;
import com.ixvivex.simplygohome.network.PlayerTeleportCooldownRequestPacket;
import com.ixvivex.simplygohome.network.TeleportRequestPacket;
import com.ixvivex.simplygohome.network.TeleportRequestPacket.TeleportType;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;

class NetworkTest extends HostTest {

    /**
     * The payload is encoded into a fresh growable buffer and decoded from that same buffer.
     * Equality relies on the payload type's equals. The readable-bytes check catches a decoder
     * that reads fewer bytes than the encoder wrote, which equality alone would miss.
     */
    static <T> void assertRoundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes(), payload + " left bytes unread");
    }

    /** Steve's client sends the payload; the queued handler and its replies then run. */
    static void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
        // The empty line gives the host a step, so the queued handler and its replies have run
        // before the caller checks chat or screens.
        run("");
    }

    @Test
    void everyPayloadRoundTripsThroughItsCodec() {
        assertRoundTrip(HomeListRequestPacket.STREAM_CODEC, new HomeListRequestPacket());
        assertRoundTrip(TeleportRequestPacket.STREAM_CODEC, new TeleportRequestPacket("base", TeleportType.EMERGENCY));
        assertRoundTrip(AccelerateRequestPacket.STREAM_CODEC, new AccelerateRequestPacket("base", "gold_accel"));
        assertRoundTrip(PlayerTeleportCooldownRequestPacket.STREAM_CODEC, new PlayerTeleportCooldownRequestPacket());
        assertRoundTrip(EmergencyTeleportConfirmResponsePacket.STREAM_CODEC, new EmergencyTeleportConfirmResponsePacket(true));
        assertRoundTrip(DeathLocationRequestPacket.STREAM_CODEC, new DeathLocationRequestPacket());
        // Two entries, one with negative coordinates and a zero time, check that the list length
        // and signed values survive the trip.
        assertRoundTrip(HomeListResponsePacket.STREAM_CODEC, new HomeListResponsePacket(List.of(
                new HomeData("base", "minecraft:overworld", 1, 2, 3, 400L, 500L),
                new HomeData("mine", "minecraft:the_nether", -4, 5, -6, 0L, 7L))));
        // The value is above the int range, so it checks that the cooldown travels as a full long.
        // This payload exposes its codec as CODEC, not STREAM_CODEC.
        assertRoundTrip(PlayerTeleportCooldownPacket.CODEC, new PlayerTeleportCooldownPacket(123456789012L));
        assertRoundTrip(EmergencyTeleportConfirmPacket.STREAM_CODEC,
                new EmergencyTeleportConfirmPacket("base", "Diamond", 3, 6000L, 4, 1, 2));
        assertRoundTrip(DeathLocationResponsePacket.STREAM_CODEC,
                new DeathLocationResponsePacket(true, "minecraft:the_end", 7, -8, 9, 10L));
        // The booleans are mixed true and false, so two fields swapped in the codec would fail the
        // equality check.
        assertRoundTrip(ModSettingsSyncPacket.STREAM_CODEC,
                new ModSettingsSyncPacket(false, true, true, false, true, false, false, true, 300));
    }

    @Test
    void normalTeleportRequestStartsTheCountdown() {
        run("op Steve", "/setcooldown creation 0", "/setcooldown delay 5", "tp 10 70 10", "/sethome bravo", "tp 40 70 40");
        // Clears Steve's earlier chat so the check below sees only the reply to the packet.
        chat("Steve");
        send(new TeleportRequestPacket("bravo", TeleportType.NORMAL));
        assertTrue(chat("Steve").contains("Teleporting to 'bravo' in 5 seconds"));
        // 100 ticks is the 5-second delay. Steve lands at x 10.5, half a block past the x 10 where
        // 'bravo' was set.
        run("tick 100");
        assertEquals(10.5, host.player("Steve").getX());
    }

    @Test
    void emergencyRequestOpensConfirmScreenAndTheResponseTeleportsOrCancels() {
        // Steve is given one diamond to pay for the emergency teleport that completes at the end
        // of this test.
        run("op Steve", "/setcooldown creation 0", "tp 20 70 20", "/sethome charlie", "tp 60 70 60",
                "give minecraft:diamond 1");
        send(new TeleportRequestPacket("charlie", TeleportType.EMERGENCY));
        assertInstanceOf(EmergencyTeleportConfirmScreen.class, host.client().gui.screen());
        chat("Steve");
        send(new EmergencyTeleportConfirmResponsePacket(false));
        assertTrue(chat("Steve").contains("§7Emergency teleport cancelled."));
        // A yes sent after the cancel finds nothing pending, so cancelling clears the request
        // rather than keeping it for a later yes.
        send(new EmergencyTeleportConfirmResponsePacket(true));
        assertTrue(chat("Steve").contains("No pending emergency teleport request"));
        assertEquals(60.0, host.player("Steve").getX());

        send(new TeleportRequestPacket("charlie", TeleportType.EMERGENCY));
        send(new EmergencyTeleportConfirmResponsePacket(true));
        assertTrue(chat("Steve").contains("§aEmergency teleport completed!"));
        assertEquals(20.5, host.player("Steve").getX());
        // Esc is pressed so no screen opened by these requests is left over for the next test.
        run("esc");
    }

    @Test
    void handlersRefuseWithAReason() {
        // A 300-second creation wait makes the just-set 'echo' refuse an emergency teleport.
        // 'echo' was never used, so acceleration is refused as not on cooldown. 'nowhere' does not
        // exist.
        run("op Steve", "/setcooldown creation 300", "/sethome echo");
        chat("Steve");
        send(new TeleportRequestPacket("nowhere", TeleportType.NORMAL));
        send(new TeleportRequestPacket("echo", TeleportType.EMERGENCY));
        send(new AccelerateRequestPacket("echo", "gold_accel"));
        String chat = chat("Steve");
        assertTrue(chat.contains("§cHome 'nowhere' not found!"));
        assertTrue(chat.contains("§cThis home was just created. Wait "));
        assertTrue(chat.contains("§cHome 'echo' is not on cooldown"));
    }

    @Test
    void accelerateRequestHalvesTheCooldown() {
        // Delay 0 lets /gohome start the 1500-second (25-minute) home cooldown at once. gold_accel
        // takes off half: 8 gold ingots remove 12m 30s and leave 12m 30s.
        run("op Steve", "/setcooldown creation 0", "/setcooldown delay 0", "/setcooldown home 1500",
                "/sethome delta", "/gohome delta", "give minecraft:gold_ingot 8");
        chat("Steve");
        send(new AccelerateRequestPacket("delta", "gold_accel"));
        assertTrue(chat("Steve").contains("§aConsumed 8 x Gold Ingot. Reduced cooldown by 50% (12m 30s). Remaining: 12m 30s"));
    }
}
