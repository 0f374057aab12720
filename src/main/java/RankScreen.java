import javax.microedition.lcdui.Graphics;

/**
 * The rank list from the server's answer to request 1: "me=<own rank>" and a "rank:" ... "rankEnd"
 * block of rows "rank TAB name TAB alt name TAB score", one ShopItemEntry each. The player's own
 * row blinks. Up and down scroll, back hands control to the callback.
 */
public final class RankScreen extends StatusBar
{
    public RankScreen(int firstRank, String content)
    {
        ownRank = Config.getInt(content, "me");
        String[][] rows = Config.parseTable(content, "rank:", "rankEnd", null, "\t");
        entries = new ShopItemEntry[rows.length];
        for (int i = 0; i < rows.length; i++)
            entries[i] = new ShopItemEntry(this, rows[i]);
        top = firstRank - 1;
        rowX = getContentX() + 5;
    }

    static int getSelectedRank(RankScreen screen)
    {
        return screen.ownRank;
    }

    static int getRowWidth(RankScreen screen)
    {
        return Game.app.screenWidth - (screen.rowX << 1);
    }

    static int getRowHeight(RankScreen screen)
    {
        return Config.lineHeight + 2;
    }

    private int visibleRows()
    {
        return (Game.app.screenHeight - getNextY() - getBottomBarHeight()) / (Config.lineHeight + 4);
    }

    public final void paint(Graphics g)
    {
        drawBackground(g);
        render(g);
        drawText(g, "\u6311\u6218\u6392\u884C");
        g.setFont(Config.font);
        int y = getNextY();
        for (int i = top; i < entries.length && i < top + visibleRows(); i++)
        {
            entries[i].draw(g, rowX, y, false);
            y += Config.lineHeight + 4;
        }
        drawBottomBar(g, (byte)5);
    }

    public final void onKey(int key)
    {
        if (key == 1 && top > 0)
            top--;
        else if (key == 6 && top + visibleRows() < entries.length)
            top++;
        else if (key == KeyCodes.keyBack)
            fireCallback();
    }

    private final ShopItemEntry[] entries;
    private final int ownRank;
    private final int rowX;
    private int top;
}
