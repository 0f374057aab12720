import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5, yes: the more-games question answered yes asks the device to open the JAD's logout-url,
 * then the MIDlet is destroyed. (The "no" answer is in TitleTest.)
 */
public class MoreGamesTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void yesOpensTheAddressThenEnds() throws Exception
    {
        // the headless host tells a platform request as an info message
        final Vector messages = new Vector();
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e)
            {
                messages.addElement(text);
            }
        });
        // any key shows the menu at 开始游戏; the more-games item is two to the left
        GameHarness.key('5');
        GameHarness.key(-3);
        GameHarness.key(-3);
        assertEquals(MoreGames.label, ((ItemGrid) GameHarness.field(Game.app.title, "menu")).getSelected());
        GameHarness.key(-5);
        assertTrue(MessageBox.isShowing());
        GameHarness.key(-6);
        assertFalse(MessageBox.isShowing());
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return messages.size() > 0;
            }
        }, 5000);
        assertTrue(messages.toString(), ((String) messages.elementAt(0)).endsWith(": http://127.0.0.1:8765/more"));
        assertEquals(Boolean.TRUE, GameHarness.field(Main.self, "destroyed"));
        assertEquals(Boolean.FALSE, GameHarness.field(Game.app, "running"));
    }
}
