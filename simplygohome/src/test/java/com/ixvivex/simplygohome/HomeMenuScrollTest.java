/*
 * Checks scrolling in the home menu. Steve sets six homes and the test follows the visible window
 * of three rows through wheel moves in both directions. rows extracts the shown home names so that
 * the order before and after scrolling can be compared.
 */
package com.ixvivex.simplygohome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class HomeMenuScrollTest extends ScreenJobTest {

    /** The homes in the rows shown, top to bottom. */
    private static List<String> rows(String screen) {
        List<String> names = new ArrayList<>();
        // The pattern matches "h" with a single digit, which covers h1..h6.
        Matcher m = Pattern.compile("\\[⌂ (h\\d) ").matcher(screen);
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    @Test
    void wheelMovesTheThreeVisibleRowsOneHomeAtATime() {
        // The admin limit is raised to 20 so that six homes fit.
        run("op Steve", "/sethomelimit 20 admins");
        for (int i = 1; i <= 6; i++) {
            run("/sethome h" + i);
        }
        String top = openHomeMenu();
        assertTrue(top.contains("6 homes available\n"), top);
        assertTrue(top.contains("[§71-3 of 6]"), top);
        List<String> first = rows(top);
        assertEquals(3, first.size(), top);

        String down = run("scroll -1", "screen");
        assertTrue(down.contains("[§72-4 of 6]"), down);
        // Moving down one row keeps the last two homes of the first window at the top.
        assertEquals(first.subList(1, 3), rows(down).subList(0, 2));

        // A wheel move of -5 still moves one row, so three moves lead from 2-4 to the last window
        // 4-6, and further moves stay there.
        assertTrue(run("scroll -5", "scroll -1", "scroll -1", "screen").contains("[§74-6 of 6]"));
        assertTrue(run("scroll -1", "screen").contains("[§74-6 of 6]"));
        // Four upward moves of any size bring the window from 4-6 back to 1-3, in its original
        // order.
        assertTrue(run("scroll 3", "scroll 1", "scroll 1", "scroll 1", "screen").contains("[§71-3 of 6]"));
        assertEquals(first, rows(screen()));
    }
}
