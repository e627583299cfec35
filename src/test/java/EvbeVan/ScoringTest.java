/*
 * Plays a three-round quick fight against fighter 2, setting hitBalance and then clearing the
 * clock so each round ends at once. roundScores[0] holds the player's points per round and
 * roundScores[1] the opponent's; knockdownLog adds a knockdown to a round.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** endRound's points: the balance bar and the knockdowns of each round, then the decision. */
public class ScoringTest {
    private static void endRoundWith(int balance) {
        BoxingGame.hitBalance = balance;
        BoxingGame.roundSecondsLeft = 0;
        // The game ends the round once it reads the cleared clock, and shows state 10.
        Game.waitForState(10);
    }

    @Test
    public void roundsArePointedAndTheTotalsDecide() {
        BoxingGame.rounds = 3;
        Game.quickFight(2);
        endRoundWith(40);
        // A positive balance gives the round 10 to 9 to the player.
        assertEquals(10, BoxingGame.roundScores[0][0]);
        assertEquals(9, BoxingGame.roundScores[1][0]);
        assertEquals(0, BoxingGame.resultMessage);

        Game.press(Game.SELECT);
        Game.waitForState(9);
        // The player went down once this round, and lost the balance.
        BoxingGame.knockdownLog[0] = 0;
        endRoundWith(-40);
        assertEquals(8, BoxingGame.roundScores[0][1]);
        assertEquals(10, BoxingGame.roundScores[1][1]);

        Game.press(Game.SELECT);
        Game.waitForState(9);
        endRoundWith(0);
        assertEquals(10, BoxingGame.roundScores[0][2]);
        assertEquals(10, BoxingGame.roundScores[1][2]);
        // Totals are 10 + 8 + 10 = 28 for the player and 9 + 10 + 10 = 29 for the opponent, so
        // fighter 2 wins with message 66.
        assertEquals(66, BoxingGame.resultMessage);
        assertEquals(2, BoxingGame.winnerId);
        assertTrue(BoxingGame.opponentWon);
        Game.screen();
    }
}
