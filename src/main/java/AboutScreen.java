/*
 * Builds the about text once in the constructor and then, on each paint, draws the frame, title
 * and panel before stepping the panel, so the typing advances one paint at a time; the back key
 * hands control back through the StatusBar callback.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 关于我们: the game's name, version and maker from the application properties, typed out;
 * back returns to the menu.
 */
public final class AboutScreen extends StatusBar {
    private TextPanel text;

    public AboutScreen() {
        int x = getContentX() + 5;
        int y = getNextY();
        // The panel is inset by the same margin on both sides and runs down from the row below the
        // title to the top of the bottom bar; the three properties are joined by "|", the
        // separator given to addLine with them.
        text = new TextPanel((byte) 1, x, y, Game.app.screenWidth - (x << 1), Game.app.screenHeight - y - getBottomBarHeight(), 4);
        text.addLine("游戏名称：" + Main.self.getAppProperty("MIDlet-Name")
                + "|版本：" + Main.self.getAppProperty("MIDlet-Version")
                + "|开发商：" + Main.self.getAppProperty("MIDlet-Vendor"), "|", Graphics.TOP | Graphics.HCENTER, 0xffffff);
    }

    public final void paint(Graphics g) {
        drawBackground(g);
        drawTitleBar(g);
        drawText(g, "关于我们");
        text.paint(g);
        text.update();
        drawBottomBar(g, (byte) 5);
    }

    public final void onKey(int key) {
        if (key == KeyCodes.keyBack) {
            fireCallback();
        }
    }
}
