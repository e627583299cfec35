/*
 * Checks that Exit opens the confirmation state 16, that the left soft key goes back to the main
 * menu while the right one ends the MIDlet, and that the settings were saved.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: Exit asks first, then saves the settings and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksSavesAndEnds() throws Exception {
        Game.toMainMenu();
        BoxingGame.sfxOn = 0;
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(16);
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);

        Game.press(Game.SOFT_LEFT);
        Game.waitForState(16);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != BoxingGame.midlet);
        assertNotSame(BoxingGame.midlet, MIDletBridge.getCurrentMIDlet());

        RecordStore store = RecordStore.openRecordStore("tysonset", false);
        // The settings record is compared whole, as text, after sfxOn was set to 0.
        assertEquals("100360", new String(store.getRecord(1)));
        store.closeRecordStore();
    }
}
