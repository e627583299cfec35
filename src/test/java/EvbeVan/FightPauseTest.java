package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: the fight's pause menu, and quitting a bout to the conceded screen. */
public class FightPauseTest {
    /** From the pause menu: Quit fight, then Yes. */
    private static void concede() {
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(16);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(25);
    }

    @Test
    public void pauseMenuResumesTogglesAndQuits() {
        Game.quickFight(2);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(20);
        int clock = BoxingGame.roundSecondsLeft;
        Game.sleep(1200);
        assertEquals("the bout stands still", clock, BoxingGame.roundSecondsLeft);
        Game.press(Game.SELECT);
        Game.waitForState(9);
        assertEquals(32, BoxingGame.rightLabel);

        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(20);
        Game.press(Game.DOWN, Game.SELECT, Game.DOWN, Game.SELECT);
        assertEquals(0, BoxingGame.musicOn);
        assertEquals(0, BoxingGame.sfxOn);
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(18);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(20);

        // Quit fight asks first; No returns to the menu, Yes concedes.
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(16);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(20);
        concede();
        Game.screen();
        Game.press(Game.SELECT);
        Game.waitForState(2);

        // In the career, conceding costs stats and leads back to the ladder.
        int stats = Boxer.stats[0][0] + Boxer.stats[0][1] + Boxer.stats[0][2];
        Game.pickFighterAbove();
        Game.press(Game.RIGHT, Game.SELECT);
        Game.waitForState(8);
        Game.press(Game.SELECT);
        Game.waitForState(9);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(20);
        concede();
        Game.press(Game.SELECT);
        Game.waitForState(5);
        assertTrue(Boxer.stats[0][0] + Boxer.stats[0][1] + Boxer.stats[0][2] < stats);
    }
}
