package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: the options, their confirmation, the help pages, and settings saved and read back. */
public class OptionsTest {
    @Test
    public void optionsChangeSaveAndReadBack() {
        Game.toMainMenu();
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(3);

        // Sound: Music and Effects each switch off.
        Game.press(Game.SELECT);
        Game.waitForState(35);
        Game.press(Game.SELECT, Game.DOWN, Game.SELECT, Game.SOFT_LEFT);
        Game.waitForState(3);
        assertEquals(0, BoxingGame.musicOn);
        assertEquals(0, BoxingGame.sfxOn);

        // Rounds cycle through 3..12 and round time through 20..90.
        Game.press(Game.DOWN);
        for (int i = 0; i < 9; i++) {
            Game.press(Game.SELECT);
        }
        assertEquals(12, BoxingGame.rounds);
        Game.press(Game.SELECT);
        assertEquals(3, BoxingGame.rounds);
        Game.press(Game.DOWN, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT);
        assertEquals(20, BoxingGame.roundSeconds);

        // Help turns its pages on select and by itself every 3 s.
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(19);
        Game.waitFor("the second page", () -> BoxingGame.selection == 1);
        Game.press(Game.SELECT);
        Game.waitFor("the third page", () -> BoxingGame.selection == 2);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(3);

        // Leaving the options saves them; a restart reads them back.
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);
        BoxingGame.musicOn = 1;
        BoxingGame.rounds = 5;
        BoxingGame.roundSeconds = 60;
        BoxingGame.loadSettings();
        assertEquals(0, BoxingGame.musicOn);
        assertEquals(0, BoxingGame.sfxOn);
        assertEquals(3, BoxingGame.rounds);
        assertEquals(20, BoxingGame.roundSeconds);

        // Reset career asks first, then restores the defaults.
        Boxer.stats[0][0] = 90;
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(3);
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(34);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(3);
        assertEquals(90, Boxer.stats[0][0]);
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(34);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(2);
        assertEquals(Boxer.defaultStats[0][0], Boxer.stats[0][0]);
        assertTrue(Boxer.ladder[0] == 0);
    }
}
