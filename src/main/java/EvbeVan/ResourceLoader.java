package EvbeVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the images, fonts, strings and sounds kept at the root of the jar, and fills the
 * placeholders (%1, %2) of the string table.
 */
public class ResourceLoader {

    /** The image, or null when it can't be read. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException exception) {
            System.out.println("ERROR! loading image " + name + " : " + exception);
            return null;
        }
    }

    /** The whole resource, or null when it can't be read. */
    public static byte[] loadBytes(String name) {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            System.out.println("ERROR! missing resource " + name);
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException exception) {
            System.out.println("ERROR! reading resource " + name + " : " + exception);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException exception) {}
        }
    }

    /** The glyph widths of a proportional font sheet, one 2-byte entry a glyph. */
    public static int[] loadFontData(String name) {
        byte[] data = loadBytes(name);
        int[] widths = new int[data.length / 2];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = readShort(data, i * 2);
        }
        return widths;
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    public static String replaceParam(String text, String value) {
        return replace(text, "%1", value);
    }

    public static String replaceParams(String text, int first, int second) {
        return replace(replace(text, "%1", "" + first), "%2", "" + second);
    }

    private static String replace(String text, String placeholder, String value) {
        int at = text.indexOf(placeholder);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + value + text.substring(at + placeholder.length());
    }
}
