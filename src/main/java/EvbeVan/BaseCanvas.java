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

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        switch (keyCode) {
            case -1:
                keyState = 1;
                break;
            case -2:
                keyState = 2;
                break;
            case -3:
                keyState = 4;
                break;
            case -4:
                keyState = 8;
                break;
            case -5:
                keyState = 16;
                break;
            case -6:
                keyState = 256;
                break;
            case -7:
                keyState = 512;
                break;
            default:
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        keyState = 0;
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
