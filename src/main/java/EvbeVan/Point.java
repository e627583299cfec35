package EvbeVan;

/**
 * A point; the game keeps many in 24.8 fixed point, where toInt gives the whole pixels.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        this(other.x, other.y);
    }

    public Point add(Point other) {
        return new Point(x + other.x, y + other.y);
    }

    public Point toInt() {
        return new Point(x >> 8, y >> 8);
    }
}
