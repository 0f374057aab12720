/*
 * Abstract base for full-screen panels. Subclasses implement paint and onKey and use the helpers
 * here to draw a framed content area, title bar, text strip, money and icons. The constructor
 * sizes the content rectangle from the screen. A panel closes by calling fireCallback, which
 * notifies the GameEventSink given to setCallback. loadOrImage must run before any panel is built
 * or the bottom bar is drawn, because heights come from a third of that image. A static icon cache
 * is shared by all panels and emptied by releaseImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class StatusBar
{

    public StatusBar()
    {
        contentX = 4;
        contentY = 4;
        contentWidth = (short)(Game.app.screenWidth - 8);
        // The height leaves a 4 px bottom margin plus the bottom bar (a third of the or-image plus
        // 6). Example: a 320 px screen and a 60 px image give 320 − 4 − 26 = 290.
        contentHeight = (short)((Game.app.screenHeight - 4) - (short)(getOrHeight() + 6));
        titleHeight = 18;
    }

    public final void setCallback(GameEventSink listener)
    {
        callback = listener;
    }

    public final void fireCallback()
    {
        // With no callback set, a console message is printed instead of throwing.
        if (callback != null)
            callback.fire();
        else
            System.out.println("\u56DE\u8C03\u5BF9\u8C61\u4E3A\u7A7A");
    }

    public abstract void paint(Graphics g);

    public abstract void onKey(int key);

    public final void drawBackground(Graphics g)
    {
        // Three nested fills: a dark full screen, a lighter content frame, and a darker inner area
        // inset 3 px at the sides and 1 px at top and bottom.
        g.setColor(0x121711);
        g.fillRect(0, 0, Game.app.screenWidth, Game.app.screenHeight);
        g.setColor(0x818583);
        g.fillRect(contentX, contentY, contentWidth, contentHeight);
        g.setColor(0x353835);
        g.fillRect(contentX + 3, contentY + 1, contentWidth - 6, contentHeight - 2);
    }

    public final short getContentX()
    {
        // Matches the 3 px side inset of the inner area.
        return (short)(contentX + 3);
    }

    public final void render(Graphics g)
    {
        drawTitleBar(g);
    }

    public final void drawTitleBar(Graphics g)
    {
        // The fills go from tallest to shortest, so the result is a dark title area, a 3 px light
        // stripe, then a 2 px dark edge.
        g.setColor(0x121711);
        g.fillRect(7, 5, Game.app.screenWidth - 14, titleHeight + 5);
        g.setColor(0x576e5e);
        g.fillRect(7, 5, Game.app.screenWidth - 14, titleHeight + 3);
        g.setColor(0x121711);
        g.fillRect(7, 5, Game.app.screenWidth - 14, titleHeight);
    }

    public final short getContentY()
    {
        // Below the title bar. With the defaults: 4 + 1 + 18 + 5 = 28.
        return (short)(contentY + 1 + titleHeight + 5);
    }

    public static void drawBottomBar(Graphics g, byte buttonMask)
    {
        // The or-image holds three equal-height frames, and the bar is one frame tall less 4 px.
        short y = (short)((Game.app.screenHeight - getOrHeight()) + 2);
        short barHeight = (short)(getOrHeight() - 4);
        g.setColor(0x606663);
        g.fillRect(0, y, Game.app.screenWidth, barHeight);
        g.setColor(0x818583);
        g.drawLine(0, y, Game.app.screenWidth, y);
        // Frame 0 is drawn at the bottom-left for masks 1–3. Frame 1 is drawn at the bottom-right
        // for masks 1 and 4, and frame 2 for masks 2 and 5. Anchors 36 and 40 are Graphics
        // BOTTOM|LEFT and BOTTOM|RIGHT.
        if (buttonMask == 3 || buttonMask == 2 || buttonMask == 1)
            Config.drawImageRegion(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 0, 0, Game.app.screenHeight, 36);
        if (buttonMask == 4 || buttonMask == 1)
            Config.drawImageRegion(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 1, Game.app.screenWidth, Game.app.screenHeight, 40);
        if (buttonMask == 5 || buttonMask == 2)
            Config.drawImageRegion(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 2, Game.app.screenWidth, Game.app.screenHeight, 40);
    }

    public static short getBottomBarHeight()
    {
        // The same height that the constructor reserves below the content area.
        return (short)(getOrHeight() + 6);
    }

    public final void drawText(Graphics g, String text)
    {
        if (text == null || text.equals(""))
            return;
        // The strip is 13 px high with equal side margins and starts 12 px below the content top.
        short textX = (short)(contentX + 3);
        short textWidth = (short)(Game.app.screenWidth - (textX << 1));
        short textY = (short)(getContentY() + 12);
        g.setColor(0x757776);
        g.fillRect(textX, textY, textWidth, 13);
        AnimationLoader.drawOutlinedText(g, text, textX + 5, textY + 13, 0x121711, 0x8b8b8b, 36);
    }

    public final byte getNextY()
    {
        // The first y below the text strip plus a 10 px gap; with the defaults, 28 + 12 + 13 + 10
        // = 63.
        return (byte)(getContentY() + 12 + 13 + 10);
    }

    public final void drawMoney(Graphics g, int amount, int x, int y, int anchor)
    {
        y += 7;
        moneyIcon = AnimationLoader.loadImage(moneyIcon, "/sys/ui_money.png", 2, true);
        short iconX = (short)x;
        short textX = (short)(x + moneyIcon.getWidth() + 3);
        short iconY = (short)y;
        // center the number vertically against the icon
        short textY = (short)(y - (moneyIcon.getHeight() - Config.lineHeight) / 2);
        g.drawImage(moneyIcon, iconX, iconY, 36);
        AnimationLoader.drawNumber(g, (byte)1, amount, textX, textY, 36);
    }

    public static void drawProgressBar(Graphics g, int value, int color, int maxValue, int borderColor, int x, int y, int width)
    {
        g.setColor(0);
        g.fillRect(x, y, width, 8);
        g.setColor(12708607);
        AnimationLoader.drawRect(g, x, y, width, 8);
        g.setColor(borderColor);
        g.fillRect(x + 2, y + 2, width - 4, 3);
        g.setColor(color);
        // The fill width is value × (width − 4) / maxValue, so 30 of 100 in a 54 px bar fills 15
        // px. A maxValue of 0 throws ArithmeticException.
        g.fillRect(x + 2, y + 2, (value * (width - 4)) / maxValue, 3);
    }

    public static int scaleX(int value)
    {
        // Scales proportionally below a 240 px width: 100 on a 176 px screen gives 73.
        if (Game.app.screenWidth < 240)
            return (value * Game.app.screenWidth) / 240;
        else
            return value;
    }

    public static void drawIcon(Graphics g, byte data[], int x, int y, int anchor, boolean allowAlt)
    {
        // data[0] is the icon key and data[1] is the 1-based frame.
        short index = GameData.indexOfByte(GameData.iconKeys, data[0]);
        // two cache slots per icon: normal and alternate image
        byte cacheKey = (byte)((index << 1) + (allowAlt ? 0 : 1));
        if (iconCache == null)
            iconCache = new Image[GameData.iconKeys.length << 1];
        if (iconCache[cacheKey] == null)
        {
            final String path;
            // allowAlt true always loads the normal name. false loads iconNamesAlt unless that is
            // null or "0"; either way the result goes in its own cache slot.
            if (GameData.iconNamesAlt[index] == null || GameData.iconNamesAlt[index].equals("0"))
                path = (new StringBuffer()).append("/icon/").append(GameData.iconNames[index]).toString();
            else
                path = (new StringBuffer()).append("/icon/").append(allowAlt ? GameData.iconNames[index] : GameData.iconNamesAlt[index]).toString();
            iconCache[cacheKey] = AnimationLoader.loadImage(null, path, 1, true);
        }
        // Frames are square, with the side taken from iconSizes.
        Config.drawImageRegion(g, iconCache[cacheKey], GameData.iconSizes[index], GameData.iconSizes[index], data[1] - 1, x, y, anchor);
    }

    public static void loadOrImage()
    {
        orImage = AnimationLoader.loadImage(orImage, "/sys/ui_or.png", 1, true);
    }

    public static short getOrWidth()
    {
        return (short)orImage.getWidth();
    }

    private static short getOrHeight()
    {
        // One of the image's three frames.
        return (short)(orImage.getHeight() / 3);
    }

    public static void releaseImages()
    {
        iconCache = null;
        // Also releases AnimationLoader layer 2. The cache is rebuilt lazily by drawIcon.
        AnimationLoader.releaseLayer((byte)2);
    }

    private GameEventSink callback;
    private short contentX;
    private short contentY;
    private short contentWidth;
    private short contentHeight;
    private short titleHeight;
    private Image moneyIcon;
    private static Image iconCache[];
    private static Image orImage;
}
