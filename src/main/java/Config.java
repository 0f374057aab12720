import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text, array and geometry helpers, and the UI text metrics.
 * <p>
 * Data files are UTF-8 text in two forms: {@code key=value} lines, read by readString and the
 * typed getters, and blocks that run from {@code <tag>:} to {@code <tag>End} (or another end
 * marker), one row a line, read by parseTable (tab-separated cells) and readShortTable (numbers).
 */
public final class Config {

    /** Small system font used for all UI text. */
    public static final Font font = Font.getFont(0, 0, 8);
    /** One text line: the font height plus 2 pixels of spacing. */
    public static final int lineHeight = font.getHeight() + 2;
    /** Width of one Chinese character. */
    public static final int charWidth = font.charWidth('\u4E2D');
    /** Width of one title menu item. */
    public static final int itemWidth = 40;
    /** Chat messages are drawn over a translucent background that fades with their timer. */
    public static boolean fancyMessages = true;

    /** tan(d) * 1024 for d = 0..45 degrees. */
    private static final short[] TAN = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274,
        294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615,
        640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024
    };

    /**
     * Reads a resource as UTF-8 text; null when it is missing.
     */
    public static String readText(String path) {
        InputStream in = Config.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text between the first start marker and the next end marker after it, without the
     * blanks and line breaks around it (tabs stay: they are a table's empty cells); null when
     * either is missing.
     */
    public static String between(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        if (to < 0) {
            return null;
        }
        while (from < to && text.charAt(from) != '\t' && text.charAt(from) <= ' ') {
            from++;
        }
        while (to > from && text.charAt(to - 1) != '\t' && text.charAt(to - 1) <= ' ') {
            to--;
        }
        return text.substring(from, to);
    }

    /**
     * Splits s at every sep; empty pieces are kept.
     */
    private static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.addElement(s.substring(from, at));
            from = at + sep.length();
        }
        parts.addElement(s.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The non-blank lines of a block (rowSep null: one row a line), each split at colSep. Rows
     * shorter than the widest are padded with null cells. A missing block gives an empty table.
     */
    public static String[][] parseTable(String text, String start, String end, String rowSep, String colSep) {
        String block = between(text, start, end);
        if (block == null) {
            return new String[0][];
        }
        String[] rows = split(block, rowSep == null ? "\n" : rowSep);
        Vector table = new Vector();
        int width = 0;
        for (int i = 0; i < rows.length; i++) {
            String row = rows[i];
            if (row.endsWith("\r")) {
                row = row.substring(0, row.length() - 1);
            }
            if (row.trim().length() == 0) {
                continue;
            }
            String[] cells = split(row, colSep);
            width = Math.max(width, cells.length);
            table.addElement(cells);
        }
        String[][] result = new String[table.size()][];
        for (int i = 0; i < result.length; i++) {
            String[] cells = (String[]) table.elementAt(i);
            result[i] = new String[width];
            System.arraycopy(cells, 0, result[i], 0, cells.length);
        }
        return result;
    }

    /**
     * Whole-number cell value; null, "" and "0" read as 0.
     */
    public static int parseInt(String s) {
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(s.trim());
    }

    /** "1" or "true" is on. */
    public static boolean parseFlag(String s) {
        return "1".equals(s) || "true".equals(s);
    }

    /** "1,2,3" as bytes; null for null. */
    public static byte[] splitInts(String s, String sep) {
        if (s == null) {
            return null;
        }
        String[] parts = split(s.trim(), sep);
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) parseInt(parts[i]);
        }
        return result;
    }

    /** "1,2,3" as shorts; null for null. */
    public static short[] splitShorts(String s, String sep) {
        if (s == null) {
            return null;
        }
        String[] parts = split(s.trim(), sep);
        short[] result = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (short) parseInt(parts[i]);
        }
        return result;
    }

    /** "1,2|3,4" with outer "|" and inner "," as {{1,2},{3,4}}; null for null. */
    public static short[][] splitNested(String s, String outer, String inner) {
        if (s == null) {
            return null;
        }
        String[] rows = split(s.trim(), outer);
        short[][] result = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = splitShorts(rows[i], inner);
        }
        return result;
    }

    /** The lines between start and end markers, split at sep. */
    public static String[] splitSection(String text, String start, String end, String sep) {
        return split(between(text, start, end), sep);
    }

    /**
     * Value of the first "key=value" line; null when no line has the key.
     */
    public static String readString(String text, String key) {
        if (text == null) {
            return null;
        }
        String[] lines = split(text, "\n");
        String prefix = key + "=";
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    /** A "key=value" number; 0 when missing. */
    public static int getInt(String text, String key) {
        return parseInt(readString(text, key));
    }

    public static short readShort(String text, String key) {
        return (short) getInt(text, key);
    }

    public static byte getByte(String text, String key) {
        return (byte) getInt(text, key);
    }

    public static boolean getBoolean(String text, String key) {
        return parseFlag(readString(text, key));
    }

    /** A "key=1,2,3" list; null when missing. */
    public static short[] getShorts(String text, String key) {
        return splitShorts(readString(text, key), ",");
    }

    /**
     * The non-blank lines of a block as numbers, sep and "," both separating them: "1,1=2,1"
     * reads {1, 1, 2, 1}. A missing block gives an empty table.
     */
    public static short[][] readShortTable(String text, String start, String end, String sep) {
        String block = between(text, start, end);
        if (block == null) {
            return new short[0][];
        }
        String[] rows = split(block, "\n");
        Vector table = new Vector();
        for (int i = 0; i < rows.length; i++) {
            String row = rows[i].trim();
            if (row.length() == 0) {
                continue;
            }
            String[] parts = split(row, sep);
            short[] values = null;
            for (int j = 0; j < parts.length; j++) {
                short[] more = splitShorts(parts[j], ",");
                for (int k = 0; k < more.length; k++) {
                    values = append(values, more[k]);
                }
            }
            table.addElement(values);
        }
        short[][] result = new short[table.size()][];
        table.copyInto(result);
        return result;
    }

    public static byte[] append(byte[] array, int value) {
        int n = array == null ? 0 : array.length;
        byte[] result = new byte[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = (byte) value;
        return result;
    }

    public static short[] append(short[] array, int value) {
        int n = array == null ? 0 : array.length;
        short[] result = new short[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = (short) value;
        return result;
    }

    public static int[] append(int[] array, int value) {
        int n = array == null ? 0 : array.length;
        int[] result = new int[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = value;
        return result;
    }

    public static String[] append(String[] array, String value) {
        int n = array == null ? 0 : array.length;
        String[] result = new String[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = value;
        return result;
    }

    public static byte[][] append(byte[][] array, byte[] row) {
        int n = array == null ? 0 : array.length;
        byte[][] result = new byte[n + 1][];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = row;
        return result;
    }

    public static short[][] append(short[][] array, short[] row) {
        int n = array == null ? 0 : array.length;
        short[][] result = new short[n + 1][];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = row;
        return result;
    }

    public static LevelCursor[] append(LevelCursor[] array, LevelCursor value) {
        int n = array == null ? 0 : array.length;
        LevelCursor[] result = new LevelCursor[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, result, 0, n);
        }
        result[n] = value;
        return result;
    }

    public static LevelCursor[] remove(LevelCursor[] array, int index) {
        LevelCursor[] result = new LevelCursor[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, result.length - index);
        return result;
    }

    /** A copy without the element at index. */
    public static byte[] remove(byte[] array, int index) {
        byte[] result = new byte[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, result.length - index);
        return result;
    }

    public static String[] remove(String[] array, int index) {
        String[] result = new String[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, result.length - index);
        return result;
    }

    public static boolean contains(byte[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(short[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** True when some value of wanted is in have. */
    public static boolean containsAny(short[] have, short[] wanted) {
        for (int i = 0; wanted != null && i < wanted.length; i++) {
            if (contains(have, wanted[i])) {
                return true;
            }
        }
        return false;
    }

    /** Straight-line distance, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Number of decimal digits of n (a minus sign not counted). */
    public static int digitCount(int n) {
        int count = 1;
        while (n >= 10 || n <= -10) {
            n /= 10;
            count++;
        }
        return count;
    }

    /**
     * Angle in degrees (0..359) from the first point to the second: 0 is right, 90 down, 180
     * left, 270 up.
     */
    public static int getAngle(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        int a;
        if (ay <= ax) {
            a = atanDegrees((ay << 10) / ax);
        } else {
            a = 90 - atanDegrees((ax << 10) / ay);
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    /** The whole degree 0..45 whose tangent * 1024 is nearest to ratio (0..1024). */
    private static int atanDegrees(int ratio) {
        int d = 0;
        while (d < 45 && TAN[d + 1] <= ratio) {
            d++;
        }
        if (d < 45 && TAN[d + 1] - ratio < ratio - TAN[d]) {
            d++;
        }
        return d;
    }

    /**
     * Draws frame number frame of an image cut into frameW x frameH cells, counted left to right
     * then top to bottom, at x, y with the given anchor.
     */
    public static void drawImageRegion(Graphics g, Image image, int frameW, int frameH, int frame, int x, int y, int anchor) {
        int columns = image.getWidth() / frameW;
        g.drawRegion(image, frame % columns * frameW, frame / columns * frameH, frameW, frameH, 0, x, y, anchor);
    }
}
