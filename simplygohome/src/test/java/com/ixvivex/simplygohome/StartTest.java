package com.ixvivex.simplygohome;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.client.ClientHomeDataManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

@ExtendWith(StartTest.Prepare.class)
class StartTest extends HostTest {
    static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(UTF_8)).toString();
    static final String CABIN = "{\"dimension\":\"minecraft:overworld\",\"x\":5,\"y\":70,\"z\":5}";

    /**
     * Runs after the temp dir is made and before HostTest starts the host (a hiding @BeforeAll
     * would not stop HostTest's from running): a world that already holds a home and a death
     * point for Steve, and a config with one value set.
     */
    static class Prepare implements BeforeAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) throws IOException {
            Path data = Files.createDirectories(gameDir.resolve("world/ixvivex"));
            Files.writeString(data.resolve("homes.json"), "{\"players\":{\"" + STEVE + "\":{\"homes\":{\"cabin\":" + CABIN + "}}}}");
            Files.writeString(data.resolve("death_locations.json"), "{\"locations\":{\"" + STEVE + "\":" + CABIN + "}}");
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/ixvivex.properties"), "cooldown.homeCreationCooldownSeconds=7\n");
        }
    }

    @Test
    void serverStartWritesConfigAndLoadsWorldData() throws Exception {
        String config = Files.readString(gameDir.resolve("config/ixvivex.properties"));
        assertTrue(config.contains("cooldown.teleportDelaySeconds=10"));
        assertTrue(config.contains("cooldown.homeCreationCooldownSeconds=7"));
        run("/homelist", "/deathcooldown");
        String chat = chat("Steve");
        assertTrue(chat.contains("  cabin §a[Available]"));
        assertTrue(chat.contains("Death teleport is ready!"));
    }

    @Test
    void clientStartRegistersReceiversAndInventoryHooks() {
        // The settings sent on join carry the configured creation wait.
        assertEquals(7, ClientHomeDataManager.getHomeCreationCooldownSeconds());
        String screen = run("inventory", "screen");
        assertTrue(screen.contains("Crafting recipe book: closed"));
        assertTrue(screen.contains("[TP Home]"));
        run("esc");
    }
}
