package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * For the screen tests: Steve has seen and closed the inventory guide once, and each test starts
 * with no screen open and no chat waiting.
 */
abstract class ScreenJobTest extends HostTest {

    @BeforeAll
    static void dismissGuide() {
        run("inventory", "tick", "esc", "esc");
    }

    @BeforeEach
    void noScreenNoChat() {
        host.client().gui.setScreen(null);
        chat("Steve");
    }

    /** Steve presses E and the inventory's "TP Home" button; returns the screen. */
    static String openHomeMenu() {
        run("inventory", "click TP Home");
        return screen();
    }

    static String screen() {
        return run("screen");
    }

    static Screen openScreen() {
        return host.client().gui.screen();
    }

    /**
     * Runs the lines, which bring updates that a screen closed before them listened to: it must keep
     * the widgets it had, no longer rebuilding. Returns what the lines printed.
     */
    static String runPast(Screen closed, String... lines) {
        List<AbstractWidget> widgets = List.copyOf(closed.widgets());
        String out = run(lines);
        assertEquals(widgets, closed.widgets(), closed.getTitle().getString() + " still listens after it closed");
        return out;
    }

    /** How many of the item (e.g. "minecraft:diamond") Steve carries. */
    static int count(String item) {
        Matcher m = Pattern.compile(" (\\d+) " + Pattern.quote(item) + "(?=\\s)").matcher(run("status"));
        int total = 0;
        while (m.find()) {
            total += Integer.parseInt(m.group(1));
        }
        return total;
    }
}
