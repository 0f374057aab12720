import javax.microedition.lcdui.Graphics;

/**
 * The framed box of the shop's buy dialog. It opens by growing from its centre over a few paints;
 * the shop draws the purchase lines into it once it is open.
 */
public final class BuyDialog {
    private int border;
    private int x, y, width, height;
    private int steps;
    private int step;

    public BuyDialog(int border, int x, int y, int width, int height, int steps) {
        this.border = border;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.steps = steps;
    }

    public final void draw(Graphics g) {
        if (step < steps) {
            step++;
        }
        int w = width * step / steps;
        int h = height * step / steps;
        int left = x + (width - w) / 2;
        int top = y + (height - h) / 2;
        g.setColor(0x818583);
        g.fillRect(left, top, w, h);
        g.setColor(0x121711);
        g.fillRect(left + border, top + border, w - (border << 1), h - (border << 1));
    }

    public final boolean isOpen() {
        return step >= steps;
    }

    /**
     * Shut: the next draw grows it again from the centre.
     */
    public final void close() {
        step = 0;
    }
}
