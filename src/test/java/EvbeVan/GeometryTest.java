/*
 * Checks MathUtil's fixed-point angles and polar points once its tables are built: angleTo returns
 * degrees shifted left by 8 bits, fromPolar returns a point whose coordinates carry 8 fractional
 * bits, and random draws below a bound. The round trip feeds each fromPolar result back into
 * angleTo over three turns.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fixed-point trigonometry that the ring, the gloves and the opponent's steps rest on. */
public class GeometryTest {
    @BeforeClass
    public static void tables() {
        // Every angle and polar call below reads these tables, so they are built once, before any
        // test of the class runs.
        MathUtil.initTables();
    }

    @Test
    public void angleToFollowsScreenAxes() {
        assertEquals(0, MathUtil.angleTo(10, 0));
        // Angles come back as degrees times 256, so a quarter turn is 90 << 8, that is 23040.
        assertEquals(90 << 8, MathUtil.angleTo(0, 10));
        assertEquals(180 << 8, MathUtil.angleTo(-10, 0));
        assertEquals(270 << 8, MathUtil.angleTo(0, -10));
        assertEquals(45 << 8, MathUtil.angleTo(7, 7));
        assertEquals(315 << 8, MathUtil.angleTo(7, -7));
    }

    @Test
    public void fromPolarAndAngleToRoundTrip() {
        // Degrees from -360 to 713 in steps of 7 cover negative angles and angles past a full
        // turn.
        for (int degree = -360; degree < 720; degree += 7) {
            Point point = MathUtil.fromPolar(degree << 8, 100);
            int back = MathUtil.angleTo(point.x, point.y) >> 8;
            // Brings the angle into 0..359: for -7, -7 % 360 is -7, plus 360 gives 353, and % 360
            // leaves 353.
            int expected = ((degree % 360) + 360) % 360;
            int error = Math.abs(back - expected);
            // An error of 359 or more is the wrap at 0, as when 0 comes back as 359.
            assertTrue(degree + " came back as " + back, error <= 1 || error >= 359);
            // The length stays the radius, in 24.8 fixed point.
            double length = Math.sqrt((double) point.x * point.x + (double) point.y * point.y) / 256;
            assertEquals(100, length, 0.5);
        }
        // (-30, 40) has length 50, so a radius of 5 gives (-3, 4) once toInt drops the fractional
        // bits.
        Point step = MathUtil.fromPolar(MathUtil.angleTo(-30, 40), 5).toInt();
        assertEquals(-3, step.x);
        assertEquals(4, step.y);
    }

    @Test
    public void randomStaysUnderItsBound() {
        for (int i = 0; i < 1000; i++) {
            int value = MathUtil.random(8);
            assertTrue(value >= 0 && value < 8);
        }
    }
}
