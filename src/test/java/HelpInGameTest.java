import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 2 from the in-game menu: 游戏帮助 opens the same help pages; back twice returns to the in-game
 * menu list, a third back to play. (Reaches play through MenuTest's steps.)
 */
public class HelpInGameTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void helpFromTheInGameMenu() throws Exception
    {
        MainScreen main = MenuTest.openMenuItem("游戏帮助");
        HelpScreen help = (HelpScreen) GameHarness.field(main, "helpScreen");
        assertEquals("操作说明", ((ItemGrid) GameHarness.field(help, "menu")).getSelected());
        GameHarness.frame();
        GameHarness.key(-5);
        assertEquals(1, ((Byte) GameHarness.field(help, "state")).intValue());
        GameHarness.frame();
        GameHarness.key(-7);
        GameHarness.key(-7);
        assertEquals(0, ((Byte) GameHarness.field(main, "state")).intValue());
        assertNull(GameHarness.field(main, "helpScreen"));
        assertEquals(1, Game.app.manager.subState);
        GameHarness.frame();
        GameHarness.key(-7);
        assertEquals(0, Game.app.manager.subState);
    }
}
