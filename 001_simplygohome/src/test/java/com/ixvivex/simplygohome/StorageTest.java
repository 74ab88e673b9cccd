package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.simplygohome.data.DeathLocationManager;
import com.ixvivex.simplygohome.data.HomeStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where HomeStorage and DeathLocationManager keep their files; the server is only a fixture. */
class StorageTest {
    static final UUID ALEX = UUID.randomUUID();

    @TempDir
    Path dir;

    void world(String folder) throws IOException {
        Files.createDirectories(dir.resolve(folder));
        Files.writeString(dir.resolve(folder).resolve("level.dat"), "");
    }

    void homesFile(String folder, String home) throws IOException {
        Path file = Files.createDirectories(dir.resolve(folder).resolve("ixvivex")).resolve("homes.json");
        Files.writeString(file, "{\"players\":{\"" + ALEX + "\":{\"homes\":{\"" + home
                + "\":{\"dimension\":\"minecraft:overworld\",\"x\":1,\"y\":64,\"z\":1}}}}}");
    }

    @Test
    void integratedServerUsesWorldUnderSave() throws IOException {
        world("world");
        world("save/Castle");
        MinecraftServer server = new MinecraftServer(dir, false);
        HomeStorage.get().load(server);
        DeathLocationManager.get().load(server);
        assertTrue(Files.exists(dir.resolve("save/Castle/ixvivex/homes.json")));
        assertTrue(Files.exists(dir.resolve("save/Castle/ixvivex/death_locations.json")));
        assertFalse(Files.exists(dir.resolve("world/ixvivex")));
    }

    @Test
    void dedicatedServerWithoutWorldLevelDatFindsAnotherWorld() throws IOException {
        Files.createDirectories(dir.resolve("world"));
        world("survival");
        HomeStorage.get().load(new MinecraftServer(dir, true));
        assertTrue(Files.exists(dir.resolve("survival/ixvivex/homes.json")));
        assertFalse(Files.exists(dir.resolve("world/ixvivex")));
    }

    @Test
    void oldRootFileIsMovedIntoTheWorld() throws IOException {
        world("world");
        homesFile(".", "attic");
        HomeStorage.get().load(new MinecraftServer(dir, false));
        assertNotNull(HomeStorage.get().getHome(ALEX, "attic"));
        assertFalse(Files.exists(dir.resolve("ixvivex/homes.json")));
        assertTrue(Files.readString(dir.resolve("world/ixvivex/homes.json")).contains("attic"));
    }

    @Test
    void worldCopyWinsWhenBothExist() throws IOException {
        world("world");
        homesFile(".", "attic");
        homesFile("world", "cellar");
        HomeStorage.get().load(new MinecraftServer(dir, false));
        assertNotNull(HomeStorage.get().getHome(ALEX, "cellar"));
        assertNull(HomeStorage.get().getHome(ALEX, "attic"));
        assertTrue(Files.exists(dir.resolve("ixvivex/homes.json")));
    }
}
