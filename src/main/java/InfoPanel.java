import javax.microedition.lcdui.Graphics;

/**
 * The framed description box of the shop: a title line and the wrapped description under it.
 */
public final class InfoPanel {
    private int x, y, width, height;
    private String title;
    private TextPanel text;

    public InfoPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = new TextPanel((byte) 0, x, y + Config.lineHeight + 4, width, height - Config.lineHeight - 6, 0);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void clear() {
        text.clear();
    }

    /**
     * Adds the text under the title, cut into lines at the separator.
     */
    public final void setText(String text, String separator) {
        this.text.addLine(text, separator, Graphics.TOP | Graphics.LEFT, 0xffffff);
    }

    public final void draw(Graphics g) {
        g.setColor(0x818583);
        g.fillRect(x, y, width, height);
        g.setColor(0x121711);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        if (title != null) {
            g.setFont(Config.font);
            g.setColor(0xffff00);
            g.drawString(title, x + 5, y + 3, Graphics.TOP | Graphics.LEFT);
        }
        text.paint(g);
    }
}
