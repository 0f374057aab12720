/*
 * Draws one row of a ranked list built from at least four string fields: a number parsed from the
 * first, then a name, an alternative name and an extra text. It reports code 0 and a null label.
 */
import javax.microedition.lcdui.Graphics;

final class ShopItemEntry implements Renderable {
    private final RankScreen shop;
    private int level;
    private String name;
    private String altName;
    private String extra;

    public ShopItemEntry(RankScreen shop, String[] fields) {
        this.shop = shop;
        this.level = Config.parseInt(fields[0]);
        this.name = fields[1];
        this.altName = fields[2];
        this.extra = fields[3];
    }

    @Override
    public final short getCode() {
        return 0;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final void draw(Graphics g, int x, int y, boolean selected) {
        // Background color based on level
        if (this.level == 1) {
            g.setColor(6184542);
        } else if (this.level == 2) {
            g.setColor(3947580);
        } else if (this.level == 3) {
            g.setColor(2960685);
        } else {
            g.setColor(1973790);
        }
        g.fillRect(x, y, RankScreen.getRowWidth(this.shop), RankScreen.getRowHeight(this.shop));

        // Text color and rendering
        if (KeyState.isHighlightOn() && this.level == RankScreen.getSelectedRank(this.shop)) {
            g.setColor(12796225);
        } else {
            g.setColor(16777215);
        }
        g.drawString(new StringBuffer().append(this.level).append("").toString(), x + 15, y, 24);
        // An altName of "0" means none, so name is drawn instead. Anchor 20 is top-left, while 24
        // on the number and the extra is top-right.
        g.drawString(this.altName.equals("0") ? this.name : this.altName, x + Config.font.stringWidth("999 "), y, 20);
        g.drawString(this.extra, Game.app.screenWidth - x - 10, y, 24);
    }
}
