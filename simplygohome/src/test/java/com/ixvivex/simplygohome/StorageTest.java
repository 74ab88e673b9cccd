/*
 * Checks where HomeStorage and DeathLocationManager put their JSON files for a server directory,
 * and how they load them. An integrated server uses the world under save, and a dedicated server
 * falls back to another folder holding level.dat. A root homes file is moved into the world unless
 * the world has its own, and a file of bare player entries still loads. A damaged file does not
 * throw, and a second world does not inherit the first one's data.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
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
    /**
     * Random per run; it only has to match between the written JSON and the lookups.
     */
    static final UUID ALEX = UUID.randomUUID();

    @TempDir
    Path dir;

    /**
     * A folder is made into a world by giving it a level.dat, written empty because only its
     * presence is used here.
     */
    void world(String folder) throws IOException {
        Files.createDirectories(dir.resolve(folder));
        Files.writeString(dir.resolve(folder).resolve("level.dat"), "");
    }

    void homesFile(String folder, String home) throws IOException {
        // Wraps the player map in the layout with a top-level players key.
        writeHomes(folder, "{\"players\":" + players(home) + "}");
    }

    /**
     * Alex owns one overworld home at 1 64 1. Written alone, this map is the legacy layout without
     * the players wrapper.
     */
    static String players(String home) {
        return "{\"" + ALEX + "\":{\"homes\":{\"" + home
                + "\":{\"dimension\":\"minecraft:overworld\",\"x\":1,\"y\":64,\"z\":1}}}}";
    }

    void writeHomes(String folder, String json) throws IOException {
        // Creates the ixvivex data folder as needed; folder "." puts the file at the root, where
        // the move tests place an old copy.
        Files.writeString(Files.createDirectories(dir.resolve(folder).resolve("ixvivex")).resolve("homes.json"), json);
    }

    @Test
    void integratedServerUsesWorldUnderSave() throws IOException {
        world("world");
        world("save/Castle");
        // With the flag false, both files go under save/Castle even though a root world folder
        // exists too.
        MinecraftServer server = new MinecraftServer(dir, false);
        HomeStorage.get().load(server);
        DeathLocationManager.get().load(server);
        assertTrue(Files.exists(dir.resolve("save/Castle/ixvivex/homes.json")));
        assertTrue(Files.exists(dir.resolve("save/Castle/ixvivex/death_locations.json")));
        assertFalse(Files.exists(dir.resolve("world/ixvivex")));
    }

    @Test
    void dedicatedServerWithoutWorldLevelDatFindsAnotherWorld() throws IOException {
        // world exists but has no level.dat, so survival, which has one, gets the files.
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
        // After loading, the root copy is gone and its content is found in the world's file.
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
        // When the world has its own file, the root file is neither loaded nor removed.
        assertTrue(Files.exists(dir.resolve("ixvivex/homes.json")));
    }

    @Test
    void legacyFileOfBarePlayersKeepsItsHomes() throws IOException {
        world("world");
        writeHomes("world", players("attic"));
        HomeStorage.get().load(new MinecraftServer(dir, false));
        assertNotNull(HomeStorage.get().getHome(ALEX, "attic"));
    }

    @Test
    void aDamagedFileDoesNotStopTheServerStarting() throws IOException {
        world("world");
        // Both files are cut off in the middle of an object, so parsing fails.
        writeHomes("world", "{\"players\":{");
        Files.writeString(dir.resolve("world/ixvivex/death_locations.json"), "{\"locations\":{");
        MinecraftServer server = new MinecraftServer(dir, false);
        assertDoesNotThrow(() -> HomeStorage.get().load(server));
        assertDoesNotThrow(() -> DeathLocationManager.get().load(server));
    }

    /** Single player opens a second world in the same game; it has no data files yet. */
    @Test
    void aSecondWorldStartsWithoutTheFirstWorldsData() throws IOException {
        world("first/world");
        world("second/world");
        homesFile("first/world", "attic");
        MinecraftServer first = new MinecraftServer(dir.resolve("first"), false);
        HomeStorage.get().load(first);
        DeathLocationManager.get().load(first);
        // Records a death for Alex in the first world at his attic home, so the first world holds
        // both kinds of data.
        DeathLocationManager.get().recordDeathLocation(ALEX, HomeStorage.get().getHome(ALEX, "attic"));
        MinecraftServer second = new MinecraftServer(dir.resolve("second"), false);
        HomeStorage.get().load(second);
        DeathLocationManager.get().load(second);
        // Lookups go through get() again after the second load, and neither the home nor the death
        // point from the first world may remain.
        assertNull(HomeStorage.get().getHome(ALEX, "attic"));
        assertNull(DeathLocationManager.get().getDeathLocation(ALEX));
    }
}
