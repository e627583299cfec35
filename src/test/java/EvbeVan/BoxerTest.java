/*
 * Checks the Boxer behaviour the fight rests on: the takeHit damage formula and its reaction
 * actions, how update returns actions to the idle 2, which actions hold, getSpeed, and that each
 * row of responseWeights fits in 120. Every test builds fighters with boxer and steps them with
 * framesUntilIdle.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fighter's actions and damage that the fight rests on. */
public class BoxerTest {
    private static Boxer boxer(int id) {
        Boxer boxer = new Boxer(new Point(0, 0), 12);
        boxer.boxerId = id;
        return boxer;
    }

    /**
     * Calls update up to 100 times and returns how many calls it took for action to reach 2, or -1
     * if it never does; the one-element array reports whether frame was 2 before any update.
     */
    private static int framesUntilIdle(Boxer boxer, boolean[] sawFrameTwo) {
        for (int i = 1; i <= 100; i++) {
            if (boxer.frame == 2) {
                sawFrameTwo[0] = true;
            }
            boxer.update();
            if (boxer.action == 2) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void hitsCostHealthByPowerAndStatsAndPlayTheirReaction() {
        Boxer target = boxer(2);
        target.takeHit(0, 10, 1);
        // (20 + 10) * (50 + 22) / (50 + 28) is 2160 / 78, which truncates to 27, leaving 973.
        assertEquals(1000 - 30 * (50 + 22) / (50 + 28), target.health);
        assertEquals(9, target.action);
        target.takeHit(1, 10, 1);
        assertEquals(10, target.action);
        target.takeHit(2, 10, 1);
        assertEquals(11, target.action);

        // A stronger attacker, a harder punch, a better defence.
        int weak = 1000 - hitOnce(boxer(2), 10, 1);
        // Attacker 9 (power 88) deals 30 * 138 / 78 = 53, a power of 60 deals 80 * 72 / 78 = 73,
        // and defender 9 (defence 80) takes only 30 * 72 / 130 = 16.
        assertTrue(1000 - hitOnce(boxer(2), 10, 9) > weak);
        assertTrue(1000 - hitOnce(boxer(2), 60, 1) > weak);
        assertTrue(1000 - hitOnce(boxer(9), 10, 1) < weak);

        // Health goes below 0; the game floors the boxer from there.
        Boxer beaten = boxer(1);
        beaten.health = 5;
        // 80 * 138 / 70 = 157 damage, so health ends at -152.
        beaten.takeHit(0, 60, 9);
        assertTrue(beaten.health <= 0);
    }

    private static int hitOnce(Boxer target, int power, int attacker) {
        target.takeHit(0, power, attacker);
        return target.health;
    }

    @Test
    public void punchesAndReactionsPassFrameTwoAndEndIdle() {
        for (byte action = 3; action <= 11; action++) {
            Boxer fighter = boxer(0);
            fighter.setAction(action);
            assertEquals(0, fighter.frame);
            boolean[] sawFrameTwo = {false};
            // Each of these lasts 4 frames, so idle returns after the fourth update, and frame 2
            // is seen before the third.
            assertTrue(framesUntilIdle(fighter, sawFrameTwo) > 2);
            assertTrue(sawFrameTwo[0]);
        }
        // The special lands on frames 2, 6, ... 30, so it lasts 32 frames.
        Boxer special = boxer(0);
        special.beginSpecial();
        assertTrue(special.power > 1);
        special.setAction((byte) 16);
        assertEquals(32, framesUntilIdle(special, new boolean[1]));
        // Getting up and being stunned end by themselves.
        for (byte action = 14; action <= 17; action += 3) {
            Boxer fighter = boxer(3);
            fighter.setAction(action);
            assertTrue(framesUntilIdle(fighter, new boolean[1]) > 0);
        }
    }

    @Test
    public void blockDownAndWindUpHoldUntilTheGameEndsThem() {
        Boxer fighter = boxer(4);
        fighter.prepareAction((byte) 5);
        assertEquals(15, fighter.action);
        // Actions 15, 12 and 13 have length 0, so update leaves both them and frame alone, and the
        // 100-call limit returns -1.
        assertEquals(-1, framesUntilIdle(fighter, new boolean[1]));
        fighter.setAction((byte) 12);
        assertEquals(-1, framesUntilIdle(fighter, new boolean[1]));
        fighter.setAction((byte) 13);
        assertEquals(-1, framesUntilIdle(fighter, new boolean[1]));
    }

    @Test
    public void fitterBoxersStepFurther() {
        // Speed is 2 + stamina / 25, so 2 + 84 / 25 = 5 against 2 + 26 / 25 = 3.
        assertTrue(boxer(9).getSpeed() > boxer(1).getSpeed());
        assertTrue(boxer(1).getSpeed() >= 2);
    }

    @Test
    public void everyAnswerRowStaysWithinTheRoll() {
        for (int[] row : Boxer.responseWeights) {
            int total = 0;
            for (int weight : row) {
                total += weight;
            }
            assertTrue(total <= 120);
        }
    }
}
