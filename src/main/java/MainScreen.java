/*
 * Runs the in-game options menu, a list of seven labels. In state 0 it draws the list and moves
 * the cursor. Confirming an entry either shows a MessageBox or switches to state 1. In state 1,
 * paint and onKey compare the selected label string to decide which panel gets the frame and the
 * keys. Help, money purchase and shop panels are built fresh on each selection with this screen as
 * their callback, and fire() drops them and returns to the list.
 */
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends StatusBar implements GameEventSink {
    // 0: menu list, 1: the screen of the selected menu item
    private byte state;
    /**
     * Its selected label is what both paint and onKey compare against in state 1.
     */
    private ItemGrid menu;
    /**
     * Built once in the constructor from the chapter1 content of chapter.txt and shown for 制作人员.
     */
    private TextPanel textPanel;
    private HelpScreen helpScreen;
    private EncounterScreen shopScreen;
    private ShopPanel tradeScreen;

    /**
     * Layout example: with a content x of 0 and a 240-pixel screen, the margin is 10 and the menu
     * width is 240 - 20 = 220. The height leaves 10 pixels above the bottom bar, and the text
     * panel starts at getNextY with a 5-pixel gap at the bottom.
     */
    public MainScreen() {
        int menuPadding = getContentX() + 10;
        int menuWidth = Game.app.screenWidth - (menuPadding << 1);
        int menuY = getContentY() + 10;
        int menuHeight = Game.app.screenHeight - menuY - getBottomBarHeight() - 10;
        byte menuYRender = getNextY();
        int menuHeightRender = Game.app.screenHeight - getBottomBarHeight() - getNextY() - 5;

        String[] items = null;
        // The order of the appends is the order the menu displays.
        items = Config.append(items, "购买金钱");
        items = Config.append(items, "随身商店");
        items = Config.append(items, "上传积分");
        items = Config.append(items, "挑战时间");
        items = Config.append(items, "游戏帮助");
        items = Config.append(items, "制作人员");
        items = Config.append(items, "回主菜单");

        menu = new ItemGrid((byte) 1, menuPadding, menuY, menuWidth, menuHeight, 5, Config.lineHeight + 10, 17);
        menu.setItems(items);

        textPanel = new TextPanel((byte) 1, menuPadding, menuYRender, menuWidth, menuHeightRender, 0);
        String chapterFile = Config.readText("/data/chapter.txt");
        String chapter1 = Config.between(chapterFile, "chapter1:", "chapter1End");
        // Splits the content block on CRLF and adds each line to the panel separately.
        String[] texts = Config.splitSection(chapter1, "content:", "contentEnd", "\r\n");
        for (int i = 0; i < texts.length; i++) {
            textPanel.addLine(texts[i], "|", 17, 16777215);
        }
    }

    public final void paint(Graphics g) {
        drawBackground(g);
        drawTitleBar(g);

        if (this.state == 0) {
            this.menu.paint(g);
            // The bottom bar is drawn with mode 2 for the list and with mode 5 on the credits and
            // time pages.
            drawBottomBar(g, (byte) 2);
        } else if (this.state == 1) {
            if (this.menu.getSelected().equals("读取记录")) {
                return;
            } else if (this.menu.getSelected().equals("存储记录")) {
                return;
            } else if (this.menu.getSelected().equals("游戏帮助")) {
                this.helpScreen.paint(g);
            } else if (this.menu.getSelected().equals("游戏设置")) {
                return;
            } else if (this.menu.getSelected().equals("制作人员")) {
                drawText(g, "制作人员");
                this.textPanel.paint(g);
                // The panel is updated once each time this page is painted.
                this.textPanel.update();
                drawBottomBar(g, (byte) 5);
            } else if (this.menu.getSelected().equals("挑战时间")) {
                String startTime = AnimationLoader.formatTime(Challenge.getStartTime());
                String currentTime = AnimationLoader.formatTime(System.currentTimeMillis());

                // The layout depends on the width of the start-time line. When it fits, each time
                // takes one line, two line heights apart; otherwise each label and its value are
                // split over four lines.
                boolean singleLine = Game.app.screenWidth > Config.font.stringWidth("开始时间：" + startTime);

                short top = (short) getNextY();
                drawText(g, "挑战时间");
                g.setColor(16777215);
                if (singleLine) {
                    // Both lines are centred on the start-time line's width, so they share one
                    // left edge. Example: a 240-pixel screen with a 200-pixel line gives x = 20.
                    g.drawString("开始时间：" + startTime, (short) ((Game.app.screenWidth - Config.font.stringWidth("开始时间：" + startTime)) / 2), top, 20);
                    g.drawString("当前时间：" + currentTime, (short) ((Game.app.screenWidth - Config.font.stringWidth("开始时间：" + startTime)) / 2), top + (Config.lineHeight << 1), 20);
                } else {
                    // In the narrow layout, all four lines take their x from the width of the time
                    // value alone.
                    g.drawString("开始时间：", (short) ((Game.app.screenWidth - Config.font.stringWidth(startTime)) / 2), top, 20);
                    g.drawString(startTime, (short) ((Game.app.screenWidth - Config.font.stringWidth(startTime)) / 2), top + Config.lineHeight, 20);
                    g.drawString("当前时间：", (short) ((Game.app.screenWidth - Config.font.stringWidth(startTime)) / 2), top + Config.lineHeight * 3, 20);
                    g.drawString(currentTime, (short) ((Game.app.screenWidth - Config.font.stringWidth(startTime)) / 2), top + (Config.lineHeight << 2), 20);
                }
                drawBottomBar(g, (byte) 5);
            } else if (this.menu.getSelected().equals("购买金钱")) {
                this.shopScreen.paint(g);
            } else if (this.menu.getSelected().equals("随身商店")) {
                this.tradeScreen.paint(g);
            }
        }
    }

    public final void onKey(int keyCode) {
        if (this.state == 0) {
            // Key 8 confirms just like keyOk. Keys 1 and 6 move the cursor, and back hands control
            // to the owner through fireCallback.
            if (keyCode == KeyCodes.keyOk || keyCode == 8) {
                if (this.menu.getSelected().equals("存储记录")) {
                    this.state = 1;
                } else if (this.menu.getSelected().equals("读取记录")) {
                    this.state = 1;
                } else if (this.menu.getSelected().equals("上传积分")) {
                    // This entry and 回主菜单 only open a confirmation box with their own type code,
                    // so the state stays at 0.
                    MessageBox.show("上传积分成功将结束当前挑战，确定上传吗？", (byte) 5);
                } else if (this.menu.getSelected().equals("游戏设置")) {
                    this.state = 1;
                } else if (this.menu.getSelected().equals("游戏帮助")) {
                    this.helpScreen = new HelpScreen();
                    this.helpScreen.setCallback(this);
                    this.state = 1;
                } else if (this.menu.getSelected().equals("制作人员")) {
                    this.state = 1;
                } else if (this.menu.getSelected().equals("回主菜单")) {
                    MessageBox.show("确定回主菜单吗？", (byte) 2);
                } else if (this.menu.getSelected().equals("挑战时间")) {
                    this.state = 1;
                } else if (this.menu.getSelected().equals("购买金钱")) {
                    // A new screen on each visit starts it from scratch; the callback brings
                    // control back through fire().
                    this.shopScreen = new EncounterScreen(EncounterScreen.buyMode);
                    this.shopScreen.setCallback(this);
                    this.state = 1;
                } else if (this.menu.getSelected().equals("随身商店")) {
                    this.tradeScreen = new ShopPanel(3, GameData.shopId);
                    this.tradeScreen.setCallback(this);
                    this.state = 1;
                }
            } else if (keyCode == 1 || keyCode == 6) {
                this.menu.moveCursor(keyCode, true);
            } else if (keyCode == KeyCodes.keyBack) {
                fireCallback();
            }
        } else if (this.state == 1) {
            if (this.menu.getSelected().equals("读取记录")) {
                return;
            } else if (this.menu.getSelected().equals("存储记录")) {
                return;
            } else if (this.menu.getSelected().equals("游戏帮助")) {
                this.helpScreen.onKey(keyCode);
            } else if (this.menu.getSelected().equals("游戏设置")) {
                return;
            } else if (this.menu.getSelected().equals("制作人员")) {
                if (keyCode == KeyCodes.keyBack) {
                    // The panel is hidden before the state returns to the list.
                    this.textPanel.hide();
                    this.state = 0;
                }
            } else if (this.menu.getSelected().equals("挑战时间")) {
                if (keyCode == KeyCodes.keyBack) {
                    this.state = 0;
                }
            } else if (this.menu.getSelected().equals("购买金钱")) {
                this.shopScreen.onKey(keyCode);
            } else if (this.menu.getSelected().equals("随身商店")) {
                this.tradeScreen.onKey(keyCode);
            }
        }
    }

    /**
     * Called by the sub-screens registered with setCallback(this). It clears all three references
     * and shows the list again, so the next selection builds a fresh screen.
     */
    public final void fire() {
        this.helpScreen = null;
        this.shopScreen = null;
        this.tradeScreen = null;
        this.state = 0;
    }
}
