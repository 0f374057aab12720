/*
 * Runs the title screen of one shared MIDlet through the harness and reads its private fields by
 * reflection to check each step. A daemon thread records the loading texts while the MIDlet
 * starts, and the first test checks their order, then reloads the title, checks the blinking
 * prompt and walks the menu strip. The other tests reach their item through toMenu, which needs
 * the title in state 1 or 2, then check the help pages, the about screen and the message box. Keys
 * -5, -6 and -7 act as fire, left soft and back, as the tests' own comments use them.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title menu: job 1 (loading texts, blinking prompt, the menu strip), job 2 (游戏帮助), job 3
 * (关于我们), and the message box answering a question with cancel (job 5's "no").
 */
public class TitleTest
{
    /**
     * The expected loading texts in order; the recorded texts must be a subsequence of this array,
     * so steps may be missed but never reordered.
     */
    static final String[] LOADING = {"正在加载...", "加载场景数据...", "加载公共数据...", "加载事件数据...",
            "加载场景物品数据...", "加载公共资源...", "初始化游戏设置...", "检查游戏数据...", "加载菜单资源..."};
    // the loading texts seen while the MIDlet started, in order
    static final Vector seen = new Vector();
    /**
     * Volatile so the sampler thread sees the value set by startMidlet and leaves its loop.
     */
    static volatile boolean loaded;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // The sampler polls the loading screen's text without pause and records a text only when
        // it differs from the last one recorded, so the sequence A, A, B, A records as A, B, A.
        Thread sampler = new Thread() {
            public void run()
            {
                while (!loaded)
                {
                    // Reading the fields fails while the title or its loading screen does not
                    // exist yet; the empty catch drops that failure and the loop simply tries
                    // again.
                    try
                    {
                        Object text = GameHarness.field(GameHarness.field(Game.app.title, "loadingScreen"), "text");
                        if (!text.equals(seen.isEmpty() ? null : seen.lastElement()))
                            seen.addElement(text);
                    } catch (Throwable e)
                    {
                    }
                }
            }
        };
        // As a daemon the sampler cannot keep the JVM alive if it never ends.
        sampler.setDaemon(true);
        sampler.start();
        try
        {
            GameHarness.start();
        } finally
        {
            // Set in finally so the sampler stops even when start throws; join then waits for it,
            // so no test reads seen while it is still being filled.
            loaded = true;
        }
        sampler.join();
    }

    /** Brings the title menu (state 2) to the item with this label. */
    static ItemGrid toMenu(String label) throws Exception
    {
        MainMenuScreen title = Game.app.title;
        // State 1 is the prompt, and key 5 moves it on to the menu, state 2.
        if (((Byte) GameHarness.field(title, "state")).intValue() == 1)
            GameHarness.key('5');
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        ItemGrid menu = (ItemGrid) GameHarness.field(title, "menu");
        // The strip holds six items, so six right presses visit each of them; an unknown label
        // fails the assertion below.
        for (int i = 0; i < 6 && !label.equals(menu.getSelected()); i++)
            GameHarness.key(-4);
        assertEquals(label, menu.getSelected());
        return menu;
    }

    @Test
    public void loadingThenPromptThenMenuStrip() throws Exception
    {
        // the texts seen are the loading steps in their order
        int at = 0;
        for (int i = 0; i < seen.size(); i++)
        {
            // at only moves forward, so each recorded text must sit at or after the previous
            // match: 正在加载... then 加载事件数据... matches at 0 and then 3, while a text that appears
            // before the previous match runs at past the end and fails.
            while (at < LOADING.length && !LOADING[at].equals(seen.elementAt(i)))
                at++;
            assertTrue("loading text out of order: " + seen, at < LOADING.length);
        }

        // loading again (the data once loaded is kept): held at its last step, the loading screen
        // shows 加载菜单资源... at 100% and drops every key
        final MainMenuScreen again;
        // As the comment above says, the reload holds at its last step while this monitor is
        // taken, so the 100% and the dropped key can be checked before loading finishes.
        synchronized (GameHarness.field(AnimationLoader.class, "cache"))
        {
            Game.app.returnToMenu();
            again = Game.app.title;
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() throws Exception
                {
                    Object screen = GameHarness.field(again, "loadingScreen");
                    return screen != null && "加载菜单资源...".equals(GameHarness.field(screen, "text"));
                }
            }, 5000);
            assertEquals(100, ((Integer) GameHarness.field(GameHarness.field(again, "loadingScreen"), "percent")).intValue());
            GameHarness.frame();
            GameHarness.key('5');
            // State 0 is still loading, so key 5 changes nothing.
            assertEquals(0, ((Byte) GameHarness.field(again, "state")).intValue());
        }
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Byte) GameHarness.field(again, "state")).intValue() == 1;
            }
        }, 5000);
        MainMenuScreen title = Game.app.title;
        // the prompt blinks: 500 ms after it was last toggled a paint hides it
        GameHarness.setField(title, "cursorVisible", Boolean.TRUE);
        // A toggle 600 ms ago is past the 500 ms blink period, so the next frame switches the
        // visible prompt off.
        GameHarness.setField(title, "blinkTime", new Long(System.currentTimeMillis() - 600));
        GameHarness.frame();
        assertEquals(Boolean.FALSE, GameHarness.field(title, "cursorVisible"));

        GameHarness.key('5');
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        ItemGrid menu = (ItemGrid) GameHarness.field(title, "menu");
        // Seven entries for six items: the last one repeats the first to prove that right wraps
        // from 退出游戏 back to 开始游戏.
        String[] strip = {"开始游戏", "挑战排行", "游戏帮助", "关于我们", MoreGames.label, "退出游戏", "开始游戏"};
        for (int i = 0; i < strip.length; i++)
        {
            assertEquals(strip[i], menu.getSelected());
            GameHarness.key(-4);
        }
        // Seven right presses leave 挑战排行 selected; left goes back to 开始游戏, left again wraps to
        // 退出游戏, down acts like right and up like left.
        GameHarness.key(-3);
        assertEquals("开始游戏", menu.getSelected());
        GameHarness.key(-3);
        assertEquals("退出游戏", menu.getSelected());
        GameHarness.key(-2);
        assertEquals("开始游戏", menu.getSelected());
        GameHarness.key(-1);
        assertEquals("退出游戏", menu.getSelected());
        // a digit neither moves nor opens anything
        GameHarness.key('3');
        assertEquals("退出游戏", menu.getSelected());
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        assertNotNull(GameHarness.frame());
    }

    @Test
    public void helpPagesTypeOutAndBackTwice() throws Exception
    {
        MainMenuScreen title = Game.app.title;
        toMenu("游戏帮助");
        GameHarness.key(-5);
        assertEquals(4, ((Byte) GameHarness.field(title, "state")).intValue());
        HelpScreen help = (HelpScreen) GameHarness.field(title, "helpScreen");
        ItemGrid list = (ItemGrid) GameHarness.field(help, "menu");
        assertEquals("操作说明", list.getSelected());
        GameHarness.frame();
        GameHarness.key(-2);
        assertEquals("游戏目标", list.getSelected());

        // left soft opens the page; its text types out frame by frame
        GameHarness.key(-6);
        assertEquals(1, ((Byte) GameHarness.field(help, "state")).intValue());
        TextPanel page = (TextPanel) GameHarness.field(help, "textPanel");
        Vector lines = (Vector) GameHarness.field(page, "lines");
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
            all.append(lines.elementAt(i));
        assertEquals("消灭场景里的敌人，走到出口进入下一个场景。击败敌人获得挑战积分，可以上传到排行榜。", all.toString());
        // typed counts the characters shown so far; two frames add at least two.
        int before = ((Integer) GameHarness.field(page, "typed")).intValue();
        GameHarness.frame();
        GameHarness.frame();
        assertTrue(((Integer) GameHarness.field(page, "typed")).intValue() >= before + 2);

        // back to the list, typing starts over; fire opens a page too
        GameHarness.key(-7);
        assertEquals(0, ((Byte) GameHarness.field(help, "state")).intValue());
        GameHarness.key(-5);
        assertEquals(1, ((Byte) GameHarness.field(help, "state")).intValue());
        GameHarness.frame();
        // The first back returns to the list, and the second leaves help, clearing helpScreen and
        // keeping 游戏帮助 selected.
        GameHarness.key(-7);
        GameHarness.key(-7);
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        assertNull(GameHarness.field(title, "helpScreen"));
        assertEquals("游戏帮助", ((ItemGrid) GameHarness.field(title, "menu")).getSelected());
        GameHarness.frame();
    }

    @Test
    public void aboutShowsTheJadAndBackReturns() throws Exception
    {
        MainMenuScreen title = Game.app.title;
        toMenu("关于我们");
        GameHarness.key(-5);
        assertEquals(4, ((Byte) GameHarness.field(title, "state")).intValue());
        AboutScreen about = (AboutScreen) GameHarness.field(title, "aboutScreen");
        Vector lines = (Vector) GameHarness.field(GameHarness.field(about, "text"), "lines");
        assertEquals("游戏名称：Game", lines.elementAt(0));
        assertEquals("版本：1.0.0", lines.elementAt(1));
        assertEquals("开发商：Game", lines.elementAt(2));
        GameHarness.frame();
        // only back leaves it
        GameHarness.key(-5);
        assertEquals(4, ((Byte) GameHarness.field(title, "state")).intValue());
        GameHarness.key(-7);
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        assertNull(GameHarness.field(title, "aboutScreen"));
    }

    @Test
    public void messageBoxTakesTheKeysAndCancelAnswersNo() throws Exception
    {
        MainMenuScreen title = Game.app.title;
        ItemGrid menu = toMenu(MoreGames.label);
        // a message: keys other than ok, fire and back neither close it nor reach the menu
        MessageBox.show("测试消息");
        GameHarness.frame();
        // Right is swallowed by the box, so the menu's selection stays on the more-games item.
        GameHarness.key(-4);
        assertTrue(MessageBox.isShowing());
        assertEquals(MoreGames.label, menu.getSelected());
        GameHarness.key(-7);
        assertFalse(MessageBox.isShowing());

        // the more-games question, answered no: the menu stays and the MIDlet runs on
        GameHarness.key(-5);
        assertTrue(MessageBox.isShowing());
        assertEquals(4, ((Byte) GameHarness.field(MessageBox.class, "confirmId")).intValue());
        GameHarness.frame();
        GameHarness.key(-7);
        assertFalse(MessageBox.isShowing());
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        assertSame(title, Game.app.title);
        // running still true and destroyed still false show that answering no did not exit the
        // MIDlet.
        assertEquals(Boolean.TRUE, GameHarness.field(Game.app, "running"));
        assertEquals(Boolean.FALSE, GameHarness.field(Main.self, "destroyed"));
    }
}
