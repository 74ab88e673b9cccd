package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {

    @Test
    void serverStartWritesConfigAndWorldData() throws Exception {
        assertTrue(Files.readString(gameDir.resolve("config/ixvivex.properties")).contains("cooldown.teleportDelaySeconds=10"));
        assertTrue(Files.exists(gameDir.resolve("world/ixvivex/homes.json")));
        assertTrue(Files.exists(gameDir.resolve("world/ixvivex/death_locations.json")));
        run("/homelist");
        assertTrue(chat("Steve").contains("You have no homes set"));
    }
}
