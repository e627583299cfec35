package EvbeVan;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap text in one of the game's fonts.
 */
public class TextRenderer {
    public GlyphSet glyphs;
    /** The line height, in pixels. */
    public int height;
    /** Extra pixels between two characters; may be negative. */
    public int spacing;

    /** width is the font's widest glyph; the glyphs themselves tell their widths. */
    public TextRenderer(int width, int height) {
        this.height = height;
    }

    public int stringWidth(String text) {
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += glyphs.charWidth(text.charAt(i)) + spacing;
        }
        return text.length() == 0 ? 0 : total - spacing;
    }

    /** Draws text with its top left at (x, y). */
    public void draw(Graphics graphics, int x, int y, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            glyphs.drawChar(graphics, c, x, y);
            x += glyphs.charWidth(c) + spacing;
        }
    }

    public void drawCentered(Graphics graphics, int centreX, int y, String text) {
        draw(graphics, centreX - stringWidth(text) / 2, y, text);
    }

    /**
     * Breaks text at spaces into centred lines no wider than maxWidth (a word wider than that has
     * a line of its own) and returns the y under the last line. With draw false it only measures.
     */
    public int drawWrapped(Graphics graphics, int centreX, int y, String text, int maxWidth, boolean draw) {
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int next = start;
            // Takes words while the line still fits; next is where the following line starts.
            while (next < text.length()) {
                int space = text.indexOf(' ', next);
                int wordEnd = space < 0 ? text.length() : space;
                if (end > start && stringWidth(text.substring(start, wordEnd)) > maxWidth) {
                    break;
                }
                end = wordEnd;
                next = space < 0 ? text.length() : space + 1;
            }
            if (draw) {
                drawCentered(graphics, centreX, y, text.substring(start, end));
            }
            y += height;
            start = next;
        }
        return y;
    }
}
