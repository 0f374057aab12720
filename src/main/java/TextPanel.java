import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text lines. Each text given to it is cut at its separator and wrapped to the box width.
 * Style 1 types the text out, one character per update, and scrolls up once the typed line passes
 * the bottom of the box; style 0 shows the whole text at once.
 */
public final class TextPanel {
    private byte style;
    private int x, y, width, height;
    // extra pixels between two lines
    private int lineGap;
    private Vector lines = new Vector();
    private Vector anchors = new Vector();
    private Vector colors = new Vector();
    // characters typed so far (style 1)
    private int typed;

    public TextPanel(byte style, int x, int y, int width, int height, int lineGap) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
    }

    /**
     * Replaces the text with this one and types it from its first character.
     */
    public final void show(String text, String separator, int anchor, int color) {
        clear();
        addLine(text, separator, anchor, color);
        hide();
    }

    /**
     * Appends the text, cut at the separator and wrapped, drawn with the given anchor (TOP|LEFT or
     * TOP|HCENTER) and color.
     */
    public final void addLine(String text, String separator, int anchor, int color) {
        String[] parts = wrap(text, separator, width - 10);
        for (int i = 0; i < parts.length; i++) {
            lines.addElement(parts[i]);
            anchors.addElement(new Integer(anchor));
            colors.addElement(new Integer(color));
        }
    }

    public final void clear() {
        lines.removeAllElements();
        anchors.removeAllElements();
        colors.removeAllElements();
    }

    /**
     * Typing starts again from the first character on the next paint; the lines stay.
     */
    public final void hide() {
        typed = 0;
    }

    /**
     * Types one more character (style 1).
     */
    public final void update() {
        if (style == 1) {
            typed++;
        }
    }

    public final void paint(Graphics g) {
        int lineHeight = Config.lineHeight + lineGap;
        int rows = height / lineHeight;
        // The line being typed decides the scroll: it is kept on the last visible row.
        int left = style == 1 ? typed : Integer.MAX_VALUE;
        int last = 0;
        for (int i = 0; i < lines.size() && left > 0; i++) {
            last = i;
            left -= ((String) lines.elementAt(i)).length();
        }
        int first = last - rows + 1 < 0 ? 0 : last - rows + 1;

        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.setFont(Config.font);
        left = style == 1 ? typed : Integer.MAX_VALUE;
        for (int i = 0; i < lines.size() && left > 0; i++) {
            String line = (String) lines.elementAt(i);
            if (i >= first) {
                int anchor = ((Integer) anchors.elementAt(i)).intValue();
                int lineX = (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : x + 5;
                g.setColor(((Integer) colors.elementAt(i)).intValue());
                g.drawString(left < line.length() ? line.substring(0, left) : line, lineX, y + (i - first) * lineHeight, anchor);
            }
            left -= line.length();
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Cuts the text at every separator, then breaks each piece into lines no wider than maxWidth
     * in Config.font. A null text gives no lines.
     */
    public static String[] wrap(String text, String separator, int maxWidth) {
        Vector out = new Vector();
        int start = 0;
        while (text != null && start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            String piece = text.substring(start, end);
            do {
                int n = 1;
                while (n < piece.length() && Config.font.substringWidth(piece, 0, n + 1) <= maxWidth) {
                    n++;
                }
                if (piece.length() == 0) {
                    n = 0;
                }
                out.addElement(piece.substring(0, n));
                piece = piece.substring(n);
            } while (piece.length() > 0);
            start = end + separator.length();
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }
}
