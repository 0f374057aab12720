import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: 退出游戏 destroys the MIDlet and stops the game loop.
 */
public class ExitTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception
    {
        // any key shows the menu at 开始游戏; 退出游戏 is left of it
        GameHarness.key('5');
        GameHarness.key(-3);
        assertEquals("退出游戏", ((ItemGrid) GameHarness.field(Game.app.title, "menu")).getSelected());
        assertEquals(Boolean.FALSE, GameHarness.field(Main.self, "destroyed"));
        GameHarness.key(-5);
        assertEquals(Boolean.TRUE, GameHarness.field(Main.self, "destroyed"));
        assertEquals(Boolean.FALSE, GameHarness.field(Game.app, "running"));
    }
}
