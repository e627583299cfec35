/*
 * From the main menu, opens the tips in state 18 and About in state 32, checking the tip paging
 * and the version string, and returns to state 2 with the left soft key each time.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: ten tip pages turned with left and right, and About with the JAD's version. */
public class TipsAboutTest {
    @Test
    public void tipsTurnAndAboutShowsTheVersion() {
        Game.toMainMenu();
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(18);
        Game.press(Game.RIGHT);
        assertEquals(1, BoxingGame.selection);
        for (int i = 0; i < 10; i++) {
            // Ten more presses from page 1 stop at page 9, so paging does not wrap past the last
            // page.
            Game.press(Game.RIGHT);
        }
        assertEquals(9, BoxingGame.selection);
        Game.press(Game.LEFT);
        assertEquals(8, BoxingGame.selection);
        Game.screen();
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);

        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(32);
        // The About screen's version line is strings[120].
        assertEquals("Version 1.0.0", BoxingGame.strings[120]);
        Game.screen();
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);
    }
}
