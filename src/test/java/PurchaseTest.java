import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 14 (购买金钱 by SMS, which the billing stand-in answers unpaid) and 15 (逍遥币购买 against the
 * game server stand-in: login, quote, pay), with a wrong password and too few coins refused. The
 * purchase screens run on their own canvas, so keys go to the displayable shown.
 */
public class PurchaseTest
{
    @BeforeClass
    public static void startMidletAndServer() throws Exception
    {
        // game.jad's primary and alternate ports; accounts name:password:coins:discount
        GameServer.main(new String[] {"8765", "8766", "demo:1234:100:80", "poor:1234:10:100"});
        play();
    }

    @After
    public void closePurchase() throws Exception
    {
        while (MessageBox.isShowing())
            GameHarness.key(-6);
    }

    @Test
    public void smsPurchaseUnpaid() throws Exception
    {
        int money = BattleState.money;
        MenuPanel panel = openPurchase();
        assertEquals("[短信购买, 逍遥币购买]", buttons(panel));
        key(-5);
        assertEquals("[发送短信]", buttons(panel));
        key(-5);
        waitBox(panel, "购买失败");
        assertEquals(money, BattleState.money);
        assertEquals("[短信购买, 逍遥币购买]", buttons(panel));
        key(-6); // closes the error box
        key(-7);
        waitBack();
        assertEquals("购买失败", boxText());
        assertEquals(money, BattleState.money);
    }

    @Test
    public void coinPurchasePaid() throws Exception
    {
        int money = BattleState.money;
        MenuPanel panel = openCoinLogin("demo", "1234");
        key(-5); // 登录
        waitAccount(panel, 1, "[逍遥币支付]");
        assertEquals("昵称：demo\n逍遥币：100\n折扣：80%\n" + GameData.smsNames[0] + "：20逍遥币", labels(panel).get(0));
        key(-5); // quote, command 5
        waitAccount(panel, 4, "[确定]");
        assertEquals("购买" + GameData.smsNames[0] + "需16逍遥币（原价20，折扣80%），余额100逍遥币，确定支付吗？", labels(panel).get(0));
        assertEquals(money, BattleState.money);
        key(-5); // pay, command 4
        waitAccount(panel, 3, "[确定]");
        assertEquals("支付成功：" + GameData.smsNames[0] + "，扣除16逍遥币，余额84逍遥币", labels(panel).get(0));
        assertEquals(money, BattleState.money);
        key(-5);
        waitBack();
        assertEquals("购买成功", boxText());
        assertEquals(money + 5000, BattleState.money);
    }

    @Test
    public void coinPurchaseRefused() throws Exception
    {
        int money = BattleState.money;
        // a wrong password: the login page stays with the error
        MenuPanel panel = openCoinLogin("demo", "4321");
        key(-5);
        waitBox(panel, "昵称或密码错误");
        key(-6);
        assertEquals("[昵称：, 密码：, 登录]", buttons(panel));
        // too few coins: the quote is given, the payment refused, no money
        login(panel, "poor", "1234");
        key(-5);
        waitAccount(panel, 1, "[逍遥币支付]");
        key(-5);
        waitAccount(panel, 4, "[确定]");
        key(-5);
        waitBox(panel, "逍遥币不足：需要20，余额10");
        key(-6);
        assertEquals("[确定]", buttons(panel));
        key(-7); // back to the account page
        assertEquals("[逍遥币支付]", buttons(panel));
        key(-7); // back to the choice
        assertEquals("[短信购买, 逍遥币购买]", buttons(panel));
        key(-7);
        waitBack();
        assertEquals("购买失败", boxText());
        assertEquals(money, BattleState.money);
    }

    // ---- helpers, also used by SmsPaidTest

    /** The purchase that openPurchase opened. */
    static PurchaseController controller;

    /** Play started from the title menu, its opening event over. */
    static void play() throws Exception
    {
        GameHarness.start();
        GameHarness.play();
    }

    /** In play: menu, 购买金钱, ok; the purchase canvas shows its choice (usecoin is on). */
    static MenuPanel openPurchase() throws Exception
    {
        final GameManager m = Game.app.manager;
        // the menu opens once the scene's opening lock is off
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                if (m.subState == 0)
                    GameHarness.key(-6);
                return m.subState == 1;
            }
        }, 10000);
        MainScreen menu = (MainScreen) GameHarness.field(m, "panel");
        if (((Byte) GameHarness.field(menu, "state")).intValue() == 0)
        {
            assertEquals("购买金钱", ((ItemGrid) GameHarness.field(menu, "menu")).getSelected());
            GameHarness.key(-5);
        }
        assertNotNull(GameHarness.field(menu, "shopScreen"));
        assertNotNull(GameHarness.frame());
        GameHarness.key(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return current() instanceof GameCanvas;
            }
        }, 5000);
        controller = (PurchaseController) GameHarness.field(GameHarness.field(current(), "controller"), "gameView");
        return (MenuPanel) GameHarness.field(controller, "menuView");
    }

    static Displayable current()
    {
        return Display.getDisplay(Main.self).getCurrent();
    }

    /** A key on the purchase canvas, then a frame of it painted. */
    static void key(int code) throws Exception
    {
        ((GameCanvas) current()).keyPressed(code);
        Thread.sleep(40);
        Displayable d = current();
        if (d instanceof GameCanvas)
            ((GameCanvas) d).paint(Image.createImage(d.getWidth(), d.getHeight()).getGraphics());
    }

    /** The purchase ended: the game canvas shows again with the result in the message box. */
    static void waitBack() throws Exception
    {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return current() == Game.app && MessageBox.isShowing();
            }
        }, 10000);
    }

    static String boxText() throws Exception
    {
        return String.join("", (String[]) GameHarness.field(MessageBox.class, "lines"));
    }

    static void waitBox(final MenuPanel panel, final String text) throws Exception
    {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return text.equals(GameHarness.field(panel, "boxText"));
            }
        }, 10000);
    }

    /** The coin purchase's answer applied: its state (the last thing set), no box, these buttons. */
    private static void waitAccount(final MenuPanel panel, final int state, final String buttons) throws Exception
    {
        final Object account = GameHarness.field(controller, "coinPurchase");
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Byte) GameHarness.field(account, "state")).intValue() == state
                        && GameHarness.field(panel, "boxText") == null && buttons.equals(buttons(panel));
            }
        }, 10000);
    }

    /** The labels of the page's buttons, in order. */
    static String buttons(MenuPanel panel) throws Exception
    {
        Vector<String> b = new Vector<String>();
        for (Object o : (Vector<?>) GameHarness.field(panel, "items"))
            if (((Renderable) o).getCode() != 0)
                b.add(((Renderable) o).getLabel());
        return b.toString();
    }

    /** The page's texts, in order. */
    private static Vector<String> labels(MenuPanel panel) throws Exception
    {
        Vector<String> t = new Vector<String>();
        for (Object o : (Vector<?>) GameHarness.field(panel, "items"))
            if (((Renderable) o).getCode() == 0)
                t.add(((Renderable) o).getLabel());
        return t;
    }

    /** The choice's 逍遥币购买, then the login page filled in; the cursor left on 登录. */
    private static MenuPanel openCoinLogin(String name, String password) throws Exception
    {
        MenuPanel panel = openPurchase();
        key(-2);
        key(-5);
        assertEquals("[昵称：, 密码：, 登录]", buttons(panel));
        login(panel, name, password);
        return panel;
    }

    /** Types the nickname and the password into their TextBoxes, as the player would. */
    private static void login(MenuPanel panel, String name, String password) throws Exception
    {
        while (panel.getSelection() != 1)
            key(-1);
        type(panel, name);
        key(-2);
        type(panel, password);
        key(-2);
    }

    private static void type(MenuPanel panel, String text) throws Exception
    {
        key(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return current() instanceof TextBox;
            }
        }, 5000);
        TextBox box = (TextBox) current();
        box.setString(text);
        panel.commandAction((javax.microedition.lcdui.Command) GameHarness.field(MenuPanel.class, "okCommand"), box);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return current() instanceof GameCanvas;
            }
        }, 5000);
    }
}
