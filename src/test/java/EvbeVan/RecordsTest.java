/*
 * Reaches the main menu once, then checks padNumber and the text records that saveSettings and
 * saveGame write to the stores "tysonset" and "tysongame". Each test changes the fields in memory
 * after saving and then loads, so the asserted values can only come from the store. record opens
 * an existing store and returns its first enumerated record as a string.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record layouts that the settings and the career are saved in. */
public class RecordsTest {
    @BeforeClass
    public static void startGame() {
        Game.toMainMenu();
    }

    private static String record(String name) throws Exception {
        // The false argument does not create the store, so a store that was never saved throws and
        // fails the test.
        RecordStore store = RecordStore.openRecordStore(name, false);
        // Only the first record the enumeration yields is read.
        String text = new String(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
        store.closeRecordStore();
        return text;
    }

    @Test
    public void padNumberFillsWithoutCutting() {
        assertEquals("05", BoxingGame.padNumber(5, 2));
        // Leading zeros fill up to the width, but a number longer than the width keeps all its
        // digits.
        assertEquals("100", BoxingGame.padNumber(100, 2));
        assertEquals("007", BoxingGame.padNumber(7, 3));
    }

    @Test
    public void settingsAreSixDigitsReadBackAlike() throws Exception {
        BoxingGame.musicOn = 1;
        BoxingGame.sfxOn = 0;
        BoxingGame.rounds = 12;
        BoxingGame.roundSeconds = 90;
        BoxingGame.saveSettings();
        // One digit each for music and effects, then two each for rounds and seconds: 1, 0, "12",
        // "90".
        assertEquals("101290", record("tysonset"));

        // Values opposite to the saved ones show that loadSettings restored them.
        BoxingGame.musicOn = 0;
        BoxingGame.sfxOn = 1;
        BoxingGame.rounds = 3;
        BoxingGame.roundSeconds = 20;
        BoxingGame.loadSettings();
        assertEquals(1, BoxingGame.musicOn);
        assertEquals(0, BoxingGame.sfxOn);
        assertEquals(12, BoxingGame.rounds);
        assertEquals(90, BoxingGame.roundSeconds);
    }

    @Test
    public void careerRecordRoundTrips() throws Exception {
        Boxer.locked[9] = false;
        Boxer.ladder[0] = 1;
        Boxer.ladder[1] = 0;
        Boxer.stats[0][2] = 100;
        BoxingGame.saveGame();
        String saved = record("tysongame");
        assertEquals(120, saved.length());
        // Only the length and a fixed prefix of the record are checked.
        assertTrue(saved.startsWith("0000111110" + "0100"));

        Boxer.locked[9] = true;
        Boxer.ladder[0] = 0;
        Boxer.stats[0][2] = 10;
        // With onlyIfMissing, an existing record leaves the roster as it is.
        BoxingGame.loadGame(true);
        // With a record present, loadGame(true) read nothing, so the 10 set above stays.
        assertEquals(10, Boxer.stats[0][2]);
        BoxingGame.loadGame(false);
        assertFalse(Boxer.locked[9]);
        assertEquals(1, Boxer.ladder[0]);
        assertEquals(0, Boxer.ladder[1]);
        assertEquals(100, Boxer.stats[0][2]);
        // Fighter 9's stat, untouched here, still matches its default after the load.
        assertEquals(Boxer.defaultStats[9][0], Boxer.stats[9][0]);
    }
}
