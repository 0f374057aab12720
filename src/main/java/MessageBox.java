import javax.microedition.lcdui.Graphics;

/**
 * The one message box, drawn over everything and taking the keys while it shows: a message or an
 * error that ok, fire or back closes, or a question with an id that ok or fire answers yes and back
 * answers no. A yes does what the id asks: 2 leaves the scene for the title menu, 4 opens the
 * more-games address and ends the MIDlet, 5 uploads the challenge score.
 */
public final class MessageBox implements MessageListener {
    private static String[] lines;
    private static boolean showing;
    private static boolean error;
    // 0 for a message, else the id of the question
    private static byte confirmId;
    // told the server's answer to the score upload
    private static final MessageBox uploadListener = new MessageBox();

    public static void show(String text) {
        open(text, false, (byte) 0);
    }

    public static void showError(String text) {
        open(text, true, (byte) 0);
    }

    public static void show(String text, byte id) {
        open(text, false, id);
    }

    private static void open(String text, boolean isError, byte id) {
        lines = TextPanel.wrap(text, "|", boxWidth() - 16);
        error = isError;
        confirmId = id;
        showing = true;
    }

    public static boolean isShowing() {
        return showing;
    }

    private static int boxWidth() {
        return Game.app.screenWidth - 30;
    }

    public static void paint(Graphics g) {
        if (!showing) {
            return;
        }
        String[] text = lines;
        int w = boxWidth();
        int h = (text.length + 1) * Config.lineHeight + 16;
        int x = (Game.app.screenWidth - w) / 2;
        int y = (Game.app.screenHeight - h) / 2;
        g.setColor(0x818583);
        g.fillRect(x, y, w, h);
        g.setColor(0x121711);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setFont(Config.font);
        g.setColor(error ? 0xff4040 : 0xffffff);
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], Game.app.screenWidth / 2, y + 6 + i * Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xffff00);
        if (confirmId != 0) {
            g.drawString("确定", x + 6, y + h - 4, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("取消", x + w - 6, y + h - 4, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawString("确定", Game.app.screenWidth / 2, y + h - 4, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public static void keyPressed(int key) {
        boolean yes = key == KeyCodes.keyOk || key == 8;
        if (!yes && key != KeyCodes.keyBack) {
            return;
        }
        showing = false;
        if (!yes || confirmId == 0) {
            return;
        }
        if (confirmId == 2) {
            Game.app.returnToMenu();
        } else if (confirmId == 4) {
            try {
                Main.self.platformRequest(Main.self.getAppProperty("logout-url"));
                Main.self.destroyApp(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (confirmId == 5) {
            KeyState.getInstance().request(2, uploadListener);
        }
    }

    /**
     * The server's answer to the score upload is shown; an accepted upload ends the challenge, back
     * to the title menu.
     */
    public final void onMessage(byte requestId, byte errorCode, String text) {
        show(text);
        if (errorCode == 0) {
            Game.app.returnToMenu();
        }
    }
}
