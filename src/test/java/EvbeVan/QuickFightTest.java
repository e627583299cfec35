package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: a quick fight, from the wheel through every round to the result on points. */
public class QuickFightTest {
    @Test
    public void quickFightRunsItsRoundsToAResult() {
        Game.toMainMenu();
        BoxingGame.rounds = 3;
        BoxingGame.roundSeconds = 20;
        Game.press(Game.SELECT);
        Game.waitForState(4);
        assertEquals(1, BoxingGame.selection);
        // The wheel holds fighters 1..9 and refuses a locked one.
        Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(4, BoxingGame.selection);
        assertTrue(Boxer.locked[4]);
        Game.press(Game.SELECT);
        assertEquals(4, BoxingGame.state);
        Game.press(Game.LEFT);
        Game.press(Game.SELECT);
        Game.waitForState(8);
        assertEquals(3, Game.canvas.opponentBoxer.boxerId);
        Game.screen();

        for (int round = 0; round < 3; round++) {
            Game.press(Game.SELECT);
            Game.waitForState(9);
            assertEquals(20, BoxingGame.roundSecondsLeft);
            Game.sleep(1500);
            assertTrue("the clock counts down", BoxingGame.roundSecondsLeft < 20);
            Game.screen();
            // The player keeps a guard up, so that the bout goes the distance.
            Game.waitFor("the end of round " + (round + 1), () -> {
                if (BoxingGame.state == 9) {
                    Game.press('5');
                }
                return BoxingGame.state == 10;
            });
            assertEquals(round + 1, BoxingGame.roundIndex);
        }
        assertTrue(BoxingGame.resultMessage == 66 || BoxingGame.resultMessage == 67);
        Game.screen();
        Game.press(Game.SELECT);
        Game.waitForState(2);
    }
}
