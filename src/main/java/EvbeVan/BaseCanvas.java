package EvbeVan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that keeps the keys the game reads and fills the ring's polygons.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /** The bits of the key held down: 1 up, 2 down, 4 left, 8 right, 16 select, 256 and 512 the soft keys. */
    public static int keyState;
    /** The code of the last key pressed; digits arrive as their characters. */
    public static int lastKey;

    /** The digit and star keys in the order the game gives them. */
    public int[] keyCodes = new int[12];

    protected BaseCanvas() {
        setFullScreenMode(true);
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    /** The keyState bit of a key; digits and other keys have none. */
    private static int keyBit(int keyCode) {
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -5:
                return 16;
            case -6:
                return 256;
            case -7:
                return 512;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        // A digit leaves the held direction in place, so that a queued punch can be charged.
        if (keyBit(keyCode) != 0) {
            keyState = keyBit(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (keyBit(keyCode) == keyState) {
            keyState = 0;
        }
    }

    /** Opens the clip to the whole screen, so that a fill is not cut by an earlier clip. */
    public void prepareGraphics(Graphics graphics) {
        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), getWidth(), getHeight());
    }

    /** Fills a convex polygon as a fan of triangles; the alpha byte of argb is not used. */
    public void fillPolygon(Graphics graphics, int[] xs, int xOffset, int[] ys, int yOffset, int count, int argb) {
        graphics.setColor(argb & 0xFFFFFF);
        for (int i = 1; i < count - 1; i++) {
            graphics.fillTriangle(xs[0] + xOffset, ys[0] + yOffset, xs[i] + xOffset, ys[i] + yOffset,
                    xs[i + 1] + xOffset, ys[i + 1] + yOffset);
        }
    }
}
