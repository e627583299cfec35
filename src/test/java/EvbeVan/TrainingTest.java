package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: the punchbag's memory and speed drills, the sparring bout, the stat boost, then the bout. */
public class TrainingTest {
    /** The key of each punchbag target. */
    static final char[] KEYS = {'1', '2', '3', '4', '6', '7', '0', '9'};

    /**
     * Throws a glove at a target. A glove in flight ignores a press, so it waits for both gloves to
     * be back; and it presses again until a glove flies, as a key pressed after the frame has read
     * the key and before it clears it is lost.
     */
    static void punch(BoxingGame game, int key) {
        Game.waitFor("the gloves back", () -> game.leftTarget == -1 && game.rightTarget == -1);
        Game.waitFor("a glove thrown", () -> {
            Game.press(key);
            return game.leftTarget != -1 || game.rightTarget != -1 || BoxingGame.nextPhase != -1;
        });
    }

    @Test
    public void drillsSparringAndBoostLeadToTheBout() {
        Game.toMainMenu();
        Game.pickFighterAbove();
        Game.press(Game.SELECT);
        Game.waitForState(21);
        Game.screen();
        Game.press(Game.SELECT);
        Game.waitForState(11);
        int stamina = Boxer.stats[0][1];
        int defence = Boxer.stats[0][2];

        // Memory: the bag lights two targets, the player repeats them, and the sequence grows.
        Game.press(Game.SELECT);
        Game.waitFor("the player's turn", () -> BoxingGame.drillPhase == 4);
        BoxingGame game = Game.canvas;
        for (int i = 0; i < 2; i++) {
            punch(game, KEYS[BoxingGame.punchSequence[i]]);
            int hits = i + 1;
            Game.waitFor("punch " + hits, () -> BoxingGame.sequenceHits == hits || BoxingGame.sequenceTarget == 3);
        }
        assertEquals(3, BoxingGame.sequenceTarget);
        Game.waitFor("the longer sequence shown", () -> BoxingGame.drillPhase == 2);
        Game.waitFor("the player's turn again", () -> BoxingGame.drillPhase == 4);
        Game.screen();
        int wrong = (BoxingGame.punchSequence[0] + 1) % 8;
        punch(game, KEYS[wrong]);
        Game.waitFor("the wrong punch", () -> BoxingGame.drillPhase == 6);
        Game.press(Game.SELECT);
        Game.waitFor("the speed drill", () -> BoxingGame.drillPhase == 1);
        assertEquals(stamina + 1, Boxer.stats[0][1]);

        // Speed: hit a lit target; the test shortens the 30 s clock once it has scored.
        Game.press(Game.SELECT);
        Game.waitFor("a lit target", () -> {
            for (int i = 0; i < 8; i++) {
                if (BoxingGame.punchState[i] == 1) {
                    Game.press(KEYS[i]);
                    Game.sleep(300);
                    return BoxingGame.punchScore > 0;
                }
            }
            return false;
        });
        Game.screen();
        BoxingGame.roundSecondsLeft = 1;
        Game.waitFor("time up", () -> BoxingGame.drillPhase == 7);
        int score = BoxingGame.punchScore;
        Game.press(Game.SELECT);
        Game.waitForState(12);
        assertEquals(defence + score / 5, Boxer.stats[0][2]);

        // Sparring: a 90 s bout whose end leads to the stat boost.
        Game.press(Game.SELECT);
        Game.waitForState(9);
        assertTrue(BoxingGame.isChallenge);
        assertEquals(90, BoxingGame.roundSecondsLeft);
        BoxingGame.roundSecondsLeft = 1;
        Game.waitForState(13);

        int boosted = Boxer.stats[0][1];
        Game.press(Game.RIGHT, Game.SELECT);
        Game.waitForState(30);
        Game.waitFor("the boost", () -> BoxingGame.flashCountdown == 0);
        assertEquals(Math.min(100, boosted + 15), Boxer.stats[0][1]);
        Game.screen();
        Game.press(Game.SELECT);
        Game.waitForState(8);
        assertEquals(1, Game.canvas.opponentBoxer.boxerId);
    }
}
