package EvbeVan;

import java.util.Random;

/**
 * Integer trigonometry for the ring and the gloves. Angles are in degrees << 8 and lengths come
 * back in 24.8 fixed point.
 */
public class MathUtil {
    private static final Random random = new Random();

    /** sin of each whole degree, and tan of 0..45 degrees, both << 16. */
    private static int[] sines;
    private static int[] tangents;

    public static void initTables() {
        sines = new int[360];
        for (int i = 0; i < 360; i++) {
            sines[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 65536 + 0.5);
        }
        tangents = new int[46];
        for (int i = 0; i <= 45; i++) {
            tangents[i] = (int) Math.floor(Math.tan(Math.toRadians(i)) * 65536 + 0.5);
        }
    }

    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** The direction of (dx, dy), y growing downwards, in degrees << 8 within 0..360. */
    public static int angleTo(int dx, int dy) {
        int ax = abs(dx);
        int ay = abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        int angle = ax >= ay ? atanOfRatio(ay, ax) : (90 << 8) - atanOfRatio(ax, ay);
        if (dx < 0) {
            angle = (180 << 8) - angle;
        }
        if (dy < 0) {
            angle = (360 << 8) - angle;
        }
        if (angle >= 360 << 8) {
            angle -= 360 << 8;
        }
        return angle;
    }

    /** atan(n / d) for 0 <= n <= d, in degrees << 8, interpolated between whole degrees. */
    private static int atanOfRatio(int n, int d) {
        long tan = ((long) n << 16) / d;
        int degree = 0;
        while (degree < 45 && tangents[degree + 1] <= tan) {
            degree++;
        }
        if (degree == 45) {
            return 45 << 8;
        }
        return (degree << 8) + (int) (((tan - tangents[degree]) << 8) / (tangents[degree + 1] - tangents[degree]));
    }

    /** The point at angle (degrees << 8, any sign) and radius from the origin, in 24.8 fixed point. */
    public static Point fromPolar(int angle, int radius) {
        int degree = (angle >> 8) % 360;
        if (degree < 0) {
            degree += 360;
        }
        int cosine = sines[(degree + 90) % 360];
        return new Point((int) ((long) radius * cosine >> 8), (int) ((long) radius * sines[degree] >> 8));
    }
}
