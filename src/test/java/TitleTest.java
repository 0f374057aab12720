import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: from the MIDlet's start, the loading screen gives way to the blinking prompt, and a key
 * shows the menu strip moved by the direction keys.
 */
public class TitleTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void promptThenMenuStrip() throws Exception
    {
        MainMenuScreen title = Game.app.title;
        assertEquals(1, ((Byte) GameHarness.field(title, "state")).intValue());
        assertNotNull(GameHarness.frame());
        GameHarness.key('5');
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        ItemGrid menu = (ItemGrid) GameHarness.field(title, "menu");
        assertEquals("开始游戏", menu.getSelected());
        GameHarness.key(-4);
        assertEquals("挑战排行", menu.getSelected());
        GameHarness.key(-3);
        assertEquals("开始游戏", menu.getSelected());
        assertNotNull(GameHarness.frame());
    }
}
