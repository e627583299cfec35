package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: every fourth visit to the ladder a lower fighter challenges; two declines cost a place. */
public class ChallengerTest {
    private static void visitLadder() {
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitFor("the ladder", () -> BoxingGame.state == 5 || BoxingGame.state == 28);
    }

    private static void leaveLadder() {
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);
    }

    @Test
    public void challengersComeAndDeclinesCost() {
        Game.toMainMenu();
        // A player still on the lowest index gets no challenger: the fourth visit opens the ladder
        // as the others do, the player can move up it, and the count starts again.
        Boxer.ladder = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        for (int i = 0; i < 3; i++) {
            visitLadder();
            leaveLadder();
        }
        visitLadder();
        assertEquals(5, BoxingGame.state);
        Game.press(Game.UP);
        assertEquals(1, BoxingGame.selection);
        Game.waitFor("the scroll", () -> Game.canvas.menuScroll == 0);
        leaveLadder();

        Boxer.ladder = new int[] {1, 2, 3, 0, 4, 5, 6, 7, 8, 9};
        for (int i = 0; i < 3; i++) {
            visitLadder();
            assertEquals(5, BoxingGame.state);
            leaveLadder();
        }
        visitLadder();
        assertEquals(28, BoxingGame.state);
        assertTrue(BoxingGame.selectedFighter >= 1 && BoxingGame.selectedFighter <= 3);
        Game.screen();
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(5);
        assertEquals(0, Boxer.ladder[3]);
        leaveLadder();

        // Coming back after a decline counts as a visit.
        for (int i = 0; i < 2; i++) {
            visitLadder();
            assertEquals(5, BoxingGame.state);
            leaveLadder();
        }
        visitLadder();
        assertEquals(28, BoxingGame.state);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(5);
        assertEquals(0, Boxer.ladder[2]);
        assertEquals(3, Boxer.ladder[3]);
        leaveLadder();

        for (int i = 0; i < 2; i++) {
            visitLadder();
            leaveLadder();
        }
        visitLadder();
        assertEquals(28, BoxingGame.state);
        int challenger = BoxingGame.selectedFighter;
        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(6);
        assertEquals(challenger, Game.canvas.opponentBoxer.boxerId);
    }
}
