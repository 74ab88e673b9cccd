/*
 * Starts the host on a hand-written config of out-of-range, malformed and unusual values, then
 * checks what players see and what is written back. A too-large delay is clamped, a negative wait
 * becomes 0, and a non-number and a non-boolean fall back to defaults. An item id naming no item
 * becomes diamond. Two tests start their own process in a fresh directory.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(ConfigParsingTest.WriteConfig.class)
class ConfigParsingTest extends HostTest {

    /** Writes the config after the temp dir is made and before HostTest starts the host. */
    static class WriteConfig implements BeforeAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) throws IOException {
            // Each line tests one parse rule. Emerald is the only entry kept as written, showing a
            // valid non-default item survives.
            writeConfig(gameDir, """
                    cooldown.teleportDelaySeconds=90
                    cooldown.homeCreationCooldownSeconds=-5
                    cooldown.defaultCooldownSeconds=abc
                    emergency.itemPerSecond=2.5
                    end.allowSetHomeInEnd=yes
                    emergency.itemType=minecraft:emerald
                    """);
        }
    }

    /**
     * Static so both the extension, which runs before any test instance exists, and the per-run
     * directories below can use it.
     */
    static void writeConfig(Path dir, String text) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ixvivex.properties"), text);
    }

    @Test
    void valuesAreClampedOrDefaultedAsPlayersSee() {
        run("/sethome porch");
        String set = chat("Steve");
        assertTrue(set.contains("Home 'porch' set."));
        // With a creation cooldown of 0, the reply has no note about when the home becomes usable.
        assertFalse(set.contains("You can teleport to it after"));      // -5 -> 0
        run("tp 20 70 20", "/gohome porch");
        assertTrue(chat("Steve").contains("Teleporting to 'porch' in 60 seconds"));   // 90 -> 60
        // 1200 ticks are the 60 s delay, so the pending /gohome completes and starts the home
        // cooldown that the emergency cost is based on.
        run("tick 1200", "/emergencyhome porch");
        String emergency = chat("Steve");
        assertTrue(emergency.contains("Teleported to home 'porch'."));
        // 1 + 1500 s (the default for "abc") x 1.0 (2.5 clamped) of the configured item
        assertTrue(emergency.contains("You need 1501 x Emerald for emergency teleport"), emergency);
        run("tp 0 70 0 the_end", "/sethome void");
        assertTrue(chat("Steve").contains("Setting homes in The End is disabled by the server."));  // "yes" -> false
    }

    @Test
    void fileIsRewrittenWithValuesInUse() throws IOException {
        // The file is read after the host loaded it at start-up. It now holds the clamped values
        // and also keys the hand-written file lacked, such as the player teleport cooldown at
        // 1200.
        Properties written = config();
        assertEquals("60", written.getProperty("cooldown.teleportDelaySeconds"));
        assertEquals("0", written.getProperty("cooldown.homeCreationCooldownSeconds"));
        assertEquals("1500", written.getProperty("cooldown.defaultCooldownSeconds"));
        assertEquals("1.0", written.getProperty("emergency.itemPerSecond"));
        assertEquals("false", written.getProperty("end.allowSetHomeInEnd"));
        assertEquals("minecraft:emerald", written.getProperty("emergency.itemType"));
        assertEquals("1200", written.getProperty("cooldown.playerTeleportCooldownSeconds"));
    }

    @Test
    void aFileThatCannotBeReadIsLeftAsItIs(@TempDir Path dir) throws Exception {
        // Saved by an editor in Latin-1: the é is no UTF-8, so reading fails.
        byte[] text = "# r\u00e9glages\ncooldown.teleportDelaySeconds=30\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.createDirectories(dir.resolve("config"));
        Files.write(dir.resolve("config/ixvivex.properties"), text);
        // A separate process on its own directory, stopped at once, so loading and saving run
        // against this file only.
        runProcess(dir, "stop");
        assertArrayEquals(text, Files.readAllBytes(dir.resolve("config/ixvivex.properties")));
    }

    @Test
    void unknownOrMalformedEmergencyItemBecomesDiamond(@TempDir Path tmp) throws Exception {
        String[] items = {"minecraft:no_such_item", "Not An:Item"};
        for (int i = 0; i < items.length; i++) {
            // Each item gets a fresh directory, so every run starts from its own file.
            Path dir = tmp.resolve("run" + i);
            // With no creation wait and no cooldown running, the emergency cost is the base of 1
            // item, so only the item's name can differ.
            writeConfig(dir, "cooldown.homeCreationCooldownSeconds=0\nemergency.itemType=" + items[i] + "\n");
            String out = runProcess(dir, "/sethome hut", "/emergencyhome hut");
            assertTrue(out.contains("You need 1 x Diamond for emergency teleport"), items[i] + ": " + out);
        }
    }
}
