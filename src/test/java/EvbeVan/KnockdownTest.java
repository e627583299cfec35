/*
 * Fights a quick bout against fighter 1 and floors the opponent three times, setting health to 1
 * before each Game.knockDown so that one landed straight suffices. It checks the count and the
 * rise after the first knockdown and the knockout after the third.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: a floored boxer is counted and rises; the third knockdown ends the bout. */
public class KnockdownTest {
    @Test
    public void countRiseAndKnockout() {
        Game.quickFight(1);
        Boxer opponent = Game.canvas.opponentBoxer;

        opponent.health = 1;
        Game.knockDown();
        assertEquals(13, opponent.action);
        assertEquals(1, opponent.knockdowns);
        // A first knockdown draws a count target from 3 to 7.
        assertTrue(BoxingGame.countTarget >= 3 && BoxingGame.countTarget < 8);
        Game.waitForState(24);
        Game.waitForState(9);
        assertTrue("rises with some health", opponent.health > 0 && opponent.health <= 700);
        assertEquals(2, opponent.action);

        opponent.health = 1;
        Game.knockDown();
        Game.waitForState(9);
        assertEquals(2, opponent.knockdowns);

        opponent.health = 1;
        Game.knockDown();
        // On the third knockdown the count target is 14, and the bout ends in state 10.
        assertEquals(14, BoxingGame.countTarget);
        Game.waitForState(10);
        assertEquals(65, BoxingGame.resultMessage);
        assertEquals(0, BoxingGame.winnerId);
        Game.screen();
    }
}
