/*
 * Drives a career through the running game: it opens the ladder, picks the one fighter above, wins
 * by knockout and sees the two swap places, then checks that the swap was written to the saved
 * career.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job: the ladder, a career bout won, the promotion, and the career saved as the ladder opens. */
public class CareerTest {
    @Test
    public void winningABoutClimbsTheLadder() throws Exception {
        Game.toMainMenu();
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForState(5);
        assertEquals(0, BoxingGame.selection);
        Game.waitFor("no select on the player's own place", () -> BoxingGame.rightLabel == 0);
        // By the time the ladder opens, the career is already stored as one record.
        RecordStore store = RecordStore.openRecordStore("tysongame", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        Game.screen();

        // Only the fighter directly above can be picked.
        Game.press(Game.UP, Game.UP);
        // A fighter two places up is out of reach, so no select label shows even after a pause;
        // one place up shows label 25.
        assertEquals(2, BoxingGame.selection);
        Game.sleep(800);
        assertEquals(0, BoxingGame.rightLabel);
        Game.press(Game.DOWN);
        Game.waitFor("select on the fighter above", () -> BoxingGame.rightLabel == 25);
        Game.press(Game.SELECT);
        Game.waitForState(6);
        assertEquals(1, Game.canvas.opponentBoxer.boxerId);
        Game.screen();
        Game.press(Game.RIGHT, Game.SELECT);
        Game.waitForState(8);
        Game.press(Game.SELECT);
        Game.waitForState(9);

        Game.knockOut();
        Game.press(Game.SELECT);
        Game.waitForState(31);
        Game.screen();
        // The beaten fighter and the player have traded ladder indices 0 and 1.
        assertEquals(1, Boxer.ladder[0]);
        assertEquals(0, Boxer.ladder[1]);
        Game.press(Game.SELECT);
        Game.waitForState(5);
        assertEquals(1, BoxingGame.selection);

        // The saved career is what a restart reads.
        Boxer.ladder[0] = 0;
        Boxer.ladder[1] = 1;
        BoxingGame.loadGame(false);
        assertEquals(0, Boxer.ladder[1]);
        assertTrue(Boxer.stats[0][0] >= 10);
    }
}
