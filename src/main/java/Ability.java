import javax.microedition.lcdui.Graphics;

/**
 * A new ability a scene event announces (GameManager subState 7): a panel over the scene with its
 * name and what it does, until fire or the left soft key closes it.
 */
public final class Ability
{
    public static void draw(Graphics g)
    {
        int w = Game.app.screenWidth - 20;
        int h = Config.lineHeight * 4 + 10;
        int x = 10;
        int y = (Game.app.screenHeight - h) / 2;
        AnimationLoader.fillAlphaRect(g, x, y, w, h, 0x1B2327, 80);
        g.setColor(0xF7BB69);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(Config.font);
        g.drawString(title, Game.app.screenWidth / 2, y + 5, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(text, Game.app.screenWidth / 2, y + 5 + Config.lineHeight * 3 / 2, Graphics.HCENTER | Graphics.TOP);
        if (Game.app.arrowOffset == 0)
            g.drawString("按确定键继续", Game.app.screenWidth / 2, y + h - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public static void onKey(int key)
    {
        if (key == 8 || key == KeyCodes.keyOk)
        {
            Game.app.manager.subState = 0;
            GameManager.busy = false;
        }
    }

    public static String title;
    public static String text;
}
