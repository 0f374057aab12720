import javax.microedition.lcdui.Graphics;

/**
 * The money purchase panel: shows a product of the GameData sms table and the money the player
 * has; ok starts the purchase (ScreenManager, PurchaseController: SMS or 逍遥币), back closes the
 * panel. A paid purchase adds buyMoney to the money; every result is shown in the message box.
 */
public final class EncounterScreen extends StatusBar implements PurchaseListener
{
    /** The row of the money product in the sms table. */
    public static final byte buyMode = 0;

    /** The panel GameManager.switchMode(4) opens: the money purchase too. */
    public EncounterScreen()
    {
        this(buyMode);
    }

    public EncounterScreen(byte product)
    {
        this.product = product;
    }

    /** Reads from the settings the money one purchase gives and its price in 逍遥币. */
    public static void initSettings()
    {
        buyMoney = Config.getInt(GameData.settings, "buyMoney");
        buyPrice = Config.getInt(GameData.settings, "buyPrice");
    }

    public final void paint(Graphics g)
    {
        drawBackground(g);
        render(g);
        drawText(g, "\u8D2D\u4E70\u91D1\u94B1");
        int x = getContentX() + 5;
        int y = getNextY();
        g.setFont(Config.font);
        g.setColor(0xffffff);
        String[] lines = TextPanel.wrap((new StringBuffer()).append(GameData.smsNames[product]).append("|").append(GameData.smsTexts[product]).toString(), "|", Game.app.screenWidth - (x << 1));
        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += Config.lineHeight;
        }
        drawMoney(g, BattleState.money, x, y + Config.lineHeight, Graphics.TOP | Graphics.LEFT);
        drawBottomBar(g, (byte)2);
    }

    public final void onKey(int key)
    {
        if (key == KeyCodes.keyOk || key == 8)
            (new ScreenManager(Main.self, Game.app.screenWidth, Game.app.screenHeight, false, this)).startNetwork(product, GameData.smsNames[product], String.valueOf(buyPrice), GameData.smsTexts[product]);
        else if (key == KeyCodes.keyBack)
            fireCallback();
    }

    public final void onPurchaseResult(int result, String message)
    {
        if (result == 0)
            BattleState.money += buyMoney;
        MessageBox.show(message);
    }

    public final void showMessage(String message)
    {
        MessageBox.show(message);
    }

    private static int buyMoney;
    private static int buyPrice;
    private final byte product;
}
