package com.ixvivex.simplygohome;

import examplehost.ExampleHost;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the example host once per test class (surefire gives each class its own JVM) in a fresh
 * game directory, with Steve as the client's player.
 */
abstract class HostTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void startHost() throws IOException {
        host = new ExampleHost(gameDir, "Steve");
        host.start();
    }

    @AfterAll
    static void stopHost() {
        host.stop();
    }

    /** Runs the lines as typed at the host's prompt; returns what the host printed for them. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.run(line));
        }
        return out.toString();
    }

    /** The chat the player received since the last call, one message per line. */
    static String chat(String name) {
        List<String> chat = host.player(name).chat;
        String text = String.join("\n", chat);
        chat.clear();
        return text;
    }

    /** The mod's config file as it stands in the game directory. */
    static Properties config() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(gameDir.resolve("config/ixvivex.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    /** A run of the host in its own process, as ./start.sh runs it; returns everything it printed. */
    static String runProcess(Path dir, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExampleHost.class.getName(), dir.toString(), "Steve")
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        return output;
    }
}
