/*
 * Tests the in-game menu by driving the running game with key codes, then reading private state
 * through GameHarness.field and the text a frame paints through strings(). Each test reaches its
 * screen through the helpers: openMenu enters play and presses -6, selectMenu steps the list with
 * -2, openMenuItem confirms with -5, and openShop returns the panel that opens. Shop tests set
 * BattleState.money directly, so prices and quantities can be checked against known sums. Most
 * tests end with leaveMenu or a return to the title, so the next test's play() starts from a known
 * state.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (left soft key in play): jobs 16 随身商店, 18 挑战时间, 19 制作人员 and 20 回主菜单,
 * and the shop's rules (quantity clamp, 金钱不足). Each test starts from play, so none depends on
 * another's order.
 */
public class MenuTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // GameHarness keeps a started flag, so the emulator starts once per JVM and later classes'
        // calls return at once.
        GameHarness.start();
    }

    // ---- job 16 ----

    @Test
    public void shopBuysItemsForMoney() throws Exception
    {
        ShopPanel shop = openShop();
        ItemGrid grid = (ItemGrid) GameHarness.field(shop, "itemGrid");
        assertEquals("急救包", grid.getSelected());
        InfoPanel info = (InfoPanel) GameHarness.field(shop, "infoPanel");
        assertEquals("急救包", GameHarness.field(info, "title"));
        // strings() paints a whole frame, so the info panel's description and the stock line must
        // both be among the drawn strings; bagText builds the stock line from item 101's current
        // stock.
        List<String> shown = strings();
        assertTrue(shown.toString(), shown.contains("恢复50点生命。"));
        assertTrue(shown.toString(), shown.contains(bagText(101)));

        GameHarness.key(-4); // next item
        assertEquals("体力饮料", grid.getSelected());
        assertEquals("体力饮料", GameHarness.field(info, "title"));
        assertTrue(strings().contains("恢复50点体力。"));
        // Moving back leaves the grid on 急救包, the item bought below.
        GameHarness.key(-3);

        // Money is set, not earned, so the sum is known: 3 at 20 each costs 60, leaving 940.
        BattleState.money = 1000;
        // Stock is read before buying because earlier tests may already have bought this item.
        short before = Inventory.getStock(101);
        openBuyDialog(shop);
        GameHarness.key(-4); // +1
        GameHarness.key(-4); // +1
        assertEquals(3, GameHarness.field(shop, "quantity"));
        shown = strings();
        // The dialog must paint the name, the unit price 20, the quantity 3 and the total 60 as
        // separate strings.
        assertTrue(shown.toString(), shown.contains("急救包") && shown.contains("20") && shown.contains("3") && shown.contains("60"));
        GameHarness.key(-5); // confirm
        assertEquals(1000 - 3 * 20, BattleState.money);
        assertEquals(before + 3, Inventory.getStock(101));
        assertTrue(MessageBox.isShowing());
        // MessageBox keeps its lines in a static field, so they are read from the class, not an
        // instance.
        assertArrayEquals(new String[]{"获得 急救包x3"}, (String[]) GameHarness.field(MessageBox.class, "lines"));
        GameHarness.key(-5); // close the message
        assertFalse((Boolean) GameHarness.field(shop, "buying"));
        assertEquals("背包里有" + (before + 3) + "个", GameHarness.field(shop, "statusText"));

        // Each back press drops one level: the shop to the menu list, which clears tradeScreen,
        // then the list to play.
        GameHarness.key(-7); // back to the menu list
        MainScreen main = (MainScreen) GameHarness.field(Game.app.manager, "panel");
        assertEquals(0, ((Byte) GameHarness.field(main, "state")).intValue());
        assertNull(GameHarness.field(main, "tradeScreen"));
        GameHarness.key(-7); // back to play
        assertEquals(0, Game.app.manager.subState);
    }

    @Test
    public void shopQuantityClampedToWhatTheMoneyBuys() throws Exception
    {
        ShopPanel shop = openShop();
        // 95 / 20 is 4 with 15 left over, so 4 is the cap.
        BattleState.money = 95; // 急救包 at 20: at most 4
        openBuyDialog(shop);
        // Pressed and released by hand rather than through key(), so the key stays held for 700
        // ms, past the 300 ms repeat delay; the repeats climb to 4 and stop there.
        Game.app.keyPressed(-4); // +1 held: repeats after 300 ms, up to the top
        Thread.sleep(700);
        Game.app.keyReleased(-4);
        assertEquals(4, GameHarness.field(shop, "quantity"));
        GameHarness.key(-3); // -1
        assertEquals(3, GameHarness.field(shop, "quantity"));
        // From 3, taking 10 would give -7, which is raised to the floor of 1.
        GameHarness.key(-2); // -10 stops at 1
        assertEquals(1, GameHarness.field(shop, "quantity"));
        GameHarness.key(-3); // -1 stops at 1
        assertEquals(1, GameHarness.field(shop, "quantity"));
        // From 1, adding 10 would give 11, which is lowered to the cap of 4.
        GameHarness.key(-1); // +10 stops at 4
        assertEquals(4, GameHarness.field(shop, "quantity"));
        GameHarness.key(-7); // back: nothing bought
        assertEquals(95, BattleState.money);
        assertFalse((Boolean) GameHarness.field(shop, "buying"));

        // 手枪子弹 at 5 with 1000: +10 four times is 41, within the money.
        BattleState.money = 1000;
        // The back above left the grid on 急救包; six steps reach 手枪子弹, which the next assertion
        // confirms.
        for (int i = 0; i < 6; i++)
            GameHarness.key(-4);
        assertEquals("手枪子弹", ((ItemGrid) GameHarness.field(shop, "itemGrid")).getSelected());
        openBuyDialog(shop);
        for (int i = 0; i < 4; i++)
            GameHarness.key(-1);
        assertEquals(41, GameHarness.field(shop, "quantity"));
        GameHarness.key(-7);
        leaveMenu();
    }

    @Test
    public void shopTooPoorSaysMoneyShort() throws Exception
    {
        ShopPanel shop = openShop();
        // One short of a single item, so even quantity 1 cannot be bought.
        BattleState.money = 19; // 急救包 costs 20
        short before = Inventory.getStock(101);
        // Confirm on the grid, which with enough money opens the buy dialog; here it opens no
        // dialog.
        GameHarness.key(-5);
        assertFalse((Boolean) GameHarness.field(shop, "buying"));
        assertTrue(MessageBox.isShowing());
        // The error flag marks the box as an error message rather than a plain one.
        assertTrue((Boolean) GameHarness.field(MessageBox.class, "error"));
        assertArrayEquals(new String[]{"金钱不足"}, (String[]) GameHarness.field(MessageBox.class, "lines"));
        // Closing the box must leave money and stock as they were.
        GameHarness.key(-5);
        assertEquals(19, BattleState.money);
        assertEquals(before, Inventory.getStock(101));
        leaveMenu();
    }

    @Test
    public void shopOfAnotherTypePaintsItsBuyDialog() throws Exception
    {
        ShopPanel portable = openShop();
        MainScreen main = (MainScreen) GameHarness.field(Game.app.manager, "panel");
        // Swapped into tradeScreen so key presses reach this shop; the portable shop is put back
        // afterwards so leaveMenu backs out of the screen the menu opened.
        ShopPanel shop = new ShopPanel(2, GameData.shopId); // no item grid: no item name
        GameHarness.setField(main, "tradeScreen", shop);
        openBuyDialog(shop);
        assertTrue(strings().contains("单价"));
        GameHarness.key(-7);
        GameHarness.setField(main, "tradeScreen", portable);
        leaveMenu();
    }

    // ---- job 18 ----

    @Test
    public void challengeTimeShowsStartAndNow() throws Exception
    {
        MainScreen main = openMenuItem("挑战时间");
        // The start time must be set and lie in the past.
        long start = Challenge.getStartTime();
        assertTrue(start > 0 && start <= System.currentTimeMillis());
        String joined = strings().toString();
        assertTrue(joined, joined.contains("挑战时间"));
        assertTrue(joined, joined.contains("开始时间：" + AnimationLoader.formatTime(start)));
        // Compared only to the minute, so a second ticking between this line and the paint does
        // not change the text.
        String now = AnimationLoader.formatTime(System.currentTimeMillis()).substring(0, 16); // to the minute
        assertTrue(joined, joined.contains("当前时间：" + now));
        GameHarness.key(-5); // only back leaves
        assertEquals(1, ((Byte) GameHarness.field(main, "state")).intValue());
        GameHarness.key(-7);
        assertEquals(0, ((Byte) GameHarness.field(main, "state")).intValue());
        leaveMenu();
    }

    // ---- job 19 ----

    @Test
    public void creditsFromChapterFile() throws Exception
    {
        final MainScreen main = openMenuItem("制作人员");
        // The text types out one character a frame.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return strings().contains("感谢您的支持！");
            }
        }, 5000);
        List<String> shown = strings();
        for (String line : new String[]{"制作人员", "策划：游戏工作室", "程序：游戏工作室", "美术：游戏工作室"})
            assertTrue(shown.toString(), shown.contains(line));
        GameHarness.key(-7);
        assertEquals(0, ((Byte) GameHarness.field(main, "state")).intValue());
        leaveMenu();
    }

    // ---- job 20 ----

    @Test
    public void backToTitleAfterConfirm() throws Exception
    {
        MainScreen main = openMenu();
        selectMenu(main, "回主菜单");
        GameHarness.key(-5);
        assertTrue(MessageBox.isShowing());
        // Confirm box 2 is the back-to-title question; -7 answers no, -6 yes.
        assertEquals(2, ((Byte) GameHarness.field(MessageBox.class, "confirmId")).intValue());
        GameHarness.key(-7); // no: the menu stays
        assertFalse(MessageBox.isShowing());
        assertNull(Game.app.title);
        assertEquals(1, Game.app.manager.subState);

        // The selection still rests on 回主菜单, so -5 reopens the same box before the yes.
        GameHarness.key(-5);
        GameHarness.key(-6); // yes
        assertNotNull(Game.app.title);
        // The title exists at once but reaches state 1 later, the same state start() waits for.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Number) GameHarness.field(Game.app.title, "state")).intValue() == 1;
            }
        }, 10000);
        assertNull("the scene is left", Game.app.manager);
        assertFalse(Challenge.running);
        assertNotNull(GameHarness.frame());
    }

    // ---- helpers ----

    static MainScreen openMenu() throws Exception
    {
        // play() also backs out of boxes or menu screens a failed earlier test left open.
        GameHarness.play();
        // -6 opens the in-game menu, subState 1, whose screen is the manager's panel.
        GameHarness.key(-6);
        assertEquals(1, Game.app.manager.subState);
        return (MainScreen) GameHarness.field(Game.app.manager, "panel");
    }

    static void selectMenu(MainScreen main, String label) throws Exception
    {
        ItemGrid menu = (ItemGrid) GameHarness.field(main, "menu");
        // At most 8 steps, so an absent label fails the assertion below instead of looping
        // forever.
        for (int i = 0; i < 8 && !label.equals(menu.getSelected()); i++)
            GameHarness.key(-2);
        assertEquals(label, menu.getSelected());
    }

    static MainScreen openMenuItem(String label) throws Exception
    {
        MainScreen main = openMenu();
        selectMenu(main, label);
        GameHarness.key(-5);
        // State 1 means the chosen item's screen is open.
        assertEquals(1, ((Byte) GameHarness.field(main, "state")).intValue());
        return main;
    }

    static ShopPanel openShop() throws Exception
    {
        MainScreen main = openMenuItem("随身商店");
        return (ShopPanel) GameHarness.field(main, "tradeScreen");
    }

    static void openBuyDialog(final ShopPanel shop) throws Exception
    {
        GameHarness.key(-5);
        // buying is set by the key at once, but the dialog opens over frames, so the wait for
        // isOpen comes before any key is sent to it.
        assertTrue((Boolean) GameHarness.field(shop, "buying"));
        assertEquals(1, GameHarness.field(shop, "quantity"));
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((BuyDialog) GameHarness.field(shop, "buyPanel")).isOpen();
            }
        }, 5000);
    }

    /** Back out of the shop or a menu screen and the menu list into play. */
    static void leaveMenu() throws Exception
    {
        // Stops as soon as play resumes; three backs cover a shop or screen, then the list, with
        // one spare.
        for (int i = 0; i < 3 && Game.app.manager.subState != 0; i++)
            GameHarness.key(-7);
        assertEquals(0, Game.app.manager.subState);
    }

    static String bagText(int id)
    {
        // Matches the shop's stock line: 背包里有n个 when the stock is positive, else 背包里没有.
        int n = Inventory.getStock(id);
        return n > 0 ? "背包里有" + n + "个" : "背包里没有";
    }

    /** The strings one painted frame draws. */
    static List<String> strings() throws Exception
    {
        // An off-screen image the size of the screen; the paint holds Game.app's lock, as
        // GameHarness.frame does, so it does not interleave with other code holding that lock.
        Image img = Image.createImage(Game.app.screenWidth, Game.app.screenHeight);
        Recorder r = new Recorder(img.getGraphics());
        synchronized (Game.app)
        {
            Game.app.paint(r);
        }
        return r.texts;
    }

    /** Draws through to a real Graphics and keeps the drawn strings. */
    static final class Recorder extends Graphics
    {
        /**
         * The real Graphics every call is forwarded to.
         */
        final Graphics g;
        /**
         * Strings in draw order; contains() matches whole drawn strings, so text drawn a character
         * at a time appears as single-character entries.
         */
        final List<String> texts = new ArrayList<String>();

        Recorder(Graphics g)
        {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int a) { texts.add(s); g.drawString(s, x, y, a); }
        /**
         * Only the drawn range o to o + l is recorded, not the whole string.
         */
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { texts.add(s.substring(o, o + l)); g.drawSubstring(s, o, l, x, y, a); }
        public void drawChar(char c, int x, int y, int a) { texts.add(String.valueOf(c)); g.drawChar(c, x, y, a); }
        public void drawChars(char[] c, int o, int l, int x, int y, int a) { texts.add(new String(c, o, l)); g.drawChars(c, o, l, x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void drawArc(int x, int y, int w, int h, int s, int e) { g.drawArc(x, y, w, h, s, e); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillArc(int x, int y, int w, int h, int s, int e) { g.fillArc(x, y, w, h, s, e); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
        public int getBlueComponent() { return g.getBlueComponent(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getColor() { return g.getColor(); }
        public Font getFont() { return g.getFont(); }
        public int getGrayScale() { return g.getGrayScale(); }
        public int getGreenComponent() { return g.getGreenComponent(); }
        public int getRedComponent() { return g.getRedComponent(); }
        public int getStrokeStyle() { return g.getStrokeStyle(); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void setColor(int c) { g.setColor(c); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setFont(Font f) { g.setFont(f); }
        public void setGrayScale(int v) { g.setGrayScale(v); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public void translate(int x, int y) { g.translate(x, y); }
        public void drawRegion(Image i, int a, int b, int c, int d, int t, int x, int y, int an) { g.drawRegion(i, a, b, c, d, t, x, y, an); }
        public void drawRGB(int[] rgb, int o, int s, int x, int y, int w, int h, boolean al) { g.drawRGB(rgb, o, s, x, y, w, h, al); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void copyArea(int a, int b, int c, int d, int e, int f, int an) { g.copyArea(a, b, c, d, e, f, an); }
        public int getDisplayColor(int c) { return g.getDisplayColor(c); }
    }
}
