package EvbeVan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font sheet: the glyphs of ASCII 32..126 side by side in one row, either in cells of one
 * width or each as wide as the font data says.
 */
public class GlyphSet {
    static final int FIRST = 32;
    static final int COUNT = 95;

    Image image;
    int[] offsets = new int[COUNT];
    int[] widths = new int[COUNT];

    /** A fixed-width sheet: the image's width split into equal cells. */
    public GlyphSet(String name) {
        image = ResourceLoader.loadImage(name);
        int width = image.getWidth() / COUNT;
        for (int i = 0; i < COUNT; i++) {
            offsets[i] = i * width;
            widths[i] = width;
        }
    }

    /** A proportional sheet: glyph i starts where glyph i - 1 ends. */
    public GlyphSet(Image image, int[] glyphWidths) {
        this.image = image;
        int x = 0;
        for (int i = 0; i < COUNT; i++) {
            offsets[i] = x;
            widths[i] = glyphWidths[i];
            x += glyphWidths[i];
        }
    }

    private static int index(char c) {
        // Characters the sheet does not hold are drawn as a space.
        return (c < FIRST || c >= FIRST + COUNT) ? 0 : c - FIRST;
    }

    public int charWidth(char c) {
        return widths[index(c)];
    }

    /** Clips to the glyph's cell, as the game's callers expect: text is not cut by their clips. */
    public void drawChar(Graphics graphics, char c, int x, int y) {
        int i = index(c);
        graphics.setClip(x, y, widths[i], image.getHeight());
        graphics.drawImage(image, x - offsets[i], y, Graphics.TOP | Graphics.LEFT);
    }
}
