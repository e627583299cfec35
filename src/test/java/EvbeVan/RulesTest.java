/*
 * Calls registerPunch and finishBout directly on the running game, with the drill and ladder
 * fields set by hand instead of played. The drill tests check punchScore, punchState,
 * sequenceTarget and nextPhase after each punch; finish marks a career bout against a given
 * opponent with a given outcome, and the ladder test then checks Boxer.ladder, Boxer.locked and
 * the state the game moves to.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scoring of the punchbag drills and the ladder's swap and unlock after a career bout. */
public class RulesTest {
    /**
     * The canvas from toMainMenu, shared by every test here for instance calls.
     */
    static BoxingGame game;

    @BeforeClass
    public static void startGame() {
        game = Game.toMainMenu();
    }

    @Test
    public void memoryDrillScoresGrowsAndEnds() {
        // The sequence to repeat is 3 then 5, with length 2.
        BoxingGame.punchSequence = new int[50];
        BoxingGame.punchSequence[0] = 3;
        BoxingGame.punchSequence[1] = 5;
        BoxingGame.punchState = new byte[8];
        BoxingGame.punchHitTime = new long[8];
        BoxingGame.drillPhase = 4;
        BoxingGame.sequenceTarget = 2;
        BoxingGame.sequenceHits = 0;
        BoxingGame.punchScore = 0;
        game.registerPunch(3, false);
        assertEquals(5, BoxingGame.punchScore);
        assertEquals(2, BoxingGame.punchState[3]);
        game.registerPunch(5, false);
        assertEquals(3, BoxingGame.sequenceTarget);
        // Each correct hit scores 5, and finishing the sequence adds 5 times its length, then the
        // length grows to 3: 5 + 5 + 15 = 25.
        assertEquals(5 + 5 + 5 * 3, BoxingGame.punchScore);
        assertEquals(2, BoxingGame.nextPhase);

        // A wrong target costs five times the length, down to 0, and ends the drill.
        BoxingGame.sequenceHits = 0;
        // A wrong target with length 3 costs 15, so 25 falls to 10, the target is marked 3 and
        // nextPhase 6 ends the drill.
        game.registerPunch(7, false);
        assertEquals(10, BoxingGame.punchScore);
        assertEquals(3, BoxingGame.punchState[7]);
        assertEquals(6, BoxingGame.nextPhase);
        game.registerPunch(7, false);
        // A second miss would reach -5, but the score stops at 0.
        assertEquals(0, BoxingGame.punchScore);

        // The whole sequence repeated ends it too.
        BoxingGame.sequenceTarget = 49;
        BoxingGame.sequenceHits = 48;
        // Length 49 with 48 hits: this hit completes the sequence, and nextPhase 5 ends the drill.
        game.registerPunch(0, false);
        assertEquals(5, BoxingGame.nextPhase);
        // Puts nextPhase back to -1, the value the training tests read as no pending phase.
        BoxingGame.nextPhase = -1;
    }

    @Test
    public void speedDrillScoresLitAndIdleTargets() {
        BoxingGame.punchState = new byte[8];
        BoxingGame.punchHitTime = new long[8];
        BoxingGame.drillPhase = 3;
        BoxingGame.punchScore = 0;
        // The true argument lights target 2, marked 1 in punchState.
        game.registerPunch(2, true);
        assertEquals(1, BoxingGame.punchState[2]);
        game.registerPunch(2, false);
        game.registerPunch(2, false);
        // The lit target scores 5 on the first hit only.
        assertEquals(5, BoxingGame.punchScore);
        game.registerPunch(4, false);
        assertEquals(0, BoxingGame.punchScore);
        // An idle target costs 5 and is marked 3; the score does not go below 0.
        assertEquals(3, BoxingGame.punchState[4]);
        game.registerPunch(4, false);
        assertEquals(0, BoxingGame.punchScore);
        BoxingGame.drillPhase = 0;
    }

    private static void finish(int opponent, boolean won) {
        BoxingGame.isCareer = true;
        BoxingGame.isChallenge = false;
        game.opponentBoxer.boxerId = opponent;
        BoxingGame.playerWon = won;
        // finishBout reads isCareer, isChallenge, the opponent's id and playerWon, all set just
        // above.
        game.finishBout();
        // Lets a frame that the game thread began on the screen before finish by.
        Game.sleep(200);
    }

    @Test
    public void careerWinsSwapPlacesAndOpenLockedFighters() {
        // A fighter's rank grows with its index: the player, id 0, sits at index 3, with fighter 4
        // just above at index 4.
        Boxer.ladder = new int[] {1, 2, 3, 0, 4, 5, 6, 7, 8, 9};
        // A loss to fighter 3, at index 2, leaves the ladder as it was and goes to state 5.
        finish(3, false);
        assertEquals(5, BoxingGame.state);
        assertEquals(0, Boxer.ladder[3]);
        // Beating a lower fighter moves nobody.
        finish(1, true);
        assertEquals(0, Boxer.ladder[3]);

        assertTrue(Boxer.locked[4]);
        // Beating the locked fighter above unlocks it and swaps the two places, then state 26
        // shows before select leads to 31.
        finish(4, true);
        assertEquals(26, BoxingGame.state);
        assertFalse(Boxer.locked[4]);
        assertEquals(4, Boxer.ladder[3]);
        assertEquals(0, Boxer.ladder[4]);
        Game.press(Game.SELECT);
        Game.waitForState(31);

        // First place brings the belt, then a fresh career.
        Boxer.ladder = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 0, 9};
        // The player, at index 8, beats fighter 9 at the top; after the screens of states 15 and 2
        // the career starts over with the player at index 0.
        finish(9, true);
        Game.press(Game.SELECT);
        Game.waitForState(15);
        Game.screen();
        Game.press(Game.SELECT);
        Game.waitForState(2);
        assertEquals(0, Boxer.ladder[0]);
        assertEquals(9, Boxer.ladder[9]);
    }
}
