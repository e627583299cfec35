/*
 * Builds a TextRenderer with the 7-pixel font in "font7.png" once the game has started, then
 * checks stringWidth and the y that drawWrapped returns below its last line. The measuring test
 * passes a null Graphics and looks only at that y; the centring test draws into an image and finds
 * the white pixels of each line.
 */
package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** drawWrapped's line breaking with the game's small font. */
public class TextTest {
    static TextRenderer font;

    @BeforeClass
    public static void loadFont() {
        Game.start();
        font = new TextRenderer(7, 7);
        font.glyphs = new GlyphSet("font7.png");
    }

    @Test
    public void linesBreakAtSpacesWithinTheWidth() {
        int twoWords = font.stringWidth("aaa bbb");
        // Seven characters of 7 pixels give 49.
        assertEquals(49, twoWords);
        // At exactly 49 pixels "aaa bbb" shares a line and "ccc" takes a second: 10 + 14; one
        // pixel less puts each word on its own line: 10 + 21.
        assertEquals(10 + 2 * 7, font.drawWrapped(null, 50, 10, "aaa bbb ccc", twoWords, false));
        assertEquals(10 + 3 * 7, font.drawWrapped(null, 50, 10, "aaa bbb ccc", twoWords - 1, false));
        // A word wider than the line stands alone, and no text takes no line.
        assertEquals(7, font.drawWrapped(null, 50, 0, "abcdefghij", 20, false));
        assertEquals(5, font.drawWrapped(null, 50, 5, "", 20, false));
        font.spacing = -1;
        // A spacing of -1 takes a pixel from each of the 5 gaps between 6 letters: 42 - 5 = 37.
        assertEquals(6 * 7 - 5, font.stringWidth("abcdef"));
        font.spacing = 0;
    }

    @Test
    public void drawnLinesAreCentred() {
        Image image = Image.createImage(100, 30);
        // 60 pixels hold "III III" at 49 but not all three words at 77, so two lines end at y 14.
        int bottom = font.drawWrapped(image.getGraphics(), 50, 0, "III III III", 60, true);
        assertEquals(14, bottom);
        int[] row = new int[100];
        for (int line = 0; line < 2; line++) {
            // Row line * 7 + 3 is the middle row of each 7-pixel line.
            image.getRGB(row, 0, 100, 0, line * 7 + 3, 100, 1);
            int left = 100;
            int right = -1;
            for (int x = 0; x < 100; x++) {
                if ((row[x] & 0xFFFFFF) == 0xFFFFFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            assertTrue("line " + line + " is drawn", right >= 0);
            // The midpoint of a line's white pixels must lie within 4 pixels of x 50.
            assertTrue("line " + line + " centred: " + left + ".." + right, Math.abs((left + right) / 2 - 50) <= 4);
        }
    }
}
