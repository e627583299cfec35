package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job: 7 8 6 1 on the main menu opens every fighter for the session, and nothing is saved. */
public class UnlockTest {
    @Test
    public void sequenceUnlocksEveryFighterUnsaved() throws Exception {
        Game.toMainMenu();
        // A wrong key starts the sequence again.
        Game.press('7', '8', '5');
        assertFalse(BoxingGame.cheatUnlocked);
        assertTrue(Boxer.locked[9]);

        Game.press('7', '8', '6', '1');
        assertTrue(BoxingGame.cheatUnlocked);
        for (int i = 0; i < Boxer.locked.length; i++) {
            assertFalse(Boxer.locked[i]);
        }
        // The red line under the menu.
        assertEquals(0xFF0000, Game.screen()[196 * 208 + 100] & 0xFFFFFF);

        // Opening the ladder saves the career, except while the sequence is active.
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForState(5);
        RecordStore store = RecordStore.openRecordStore("tysongame", true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
    }
}
