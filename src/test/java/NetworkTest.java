import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Jobs 4 (挑战排行) and 17 (上传积分) against the game server stand-in, started here on game.jad's
 * primary (8765) and alternate (8766) ports, and the request statuses: 0 done, 2 unreachable, 3
 * refused, with the alternate route taken when the primary fails.
 */
public class NetworkTest
{
    private static final int PRIMARY = 8765;
    private static final int ALTERNATE = 8766;

    /**
     * One handler object backs both ports, so either route reaches the same scores.
     */
    private GameServer game;
    private HttpServer primary;
    private HttpServer alternate;
    /** "port|X-Online-Host" of every request the stand-in got. */
    private final List<String> hits = new ArrayList<String>();

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Before
    public void startServer() throws Exception
    {
        game = new GameServer();
        primary = serve(PRIMARY);
        alternate = serve(ALTERNATE);
        // The first request of the test must start on an idle KeyState, not behind one left over
        // from an earlier test.
        waitIdle();
    }

    @After
    public void stopServer() throws Exception
    {
        // A request still in flight is answered here rather than failing once the servers stop and
        // showing a box in the next test.
        waitIdle();
        // Tests that stop a server set its field to null, so only servers still running are
        // stopped here.
        if (primary != null)
            primary.stop(0);
        if (alternate != null)
            alternate.stop(0);
        while (MessageBox.isShowing())
            GameHarness.key(-6);
    }

    @Test
    public void rankListFromServer() throws Exception
    {
        String me = (String) GameHarness.field(KeyState.class, "playerName");
        // Scores seeded as other players: 900 ranks first, the player's own 500 second, the
        // cheat-code name third.
        assertEquals("上传成功：900分，当前排名第1名", post("cmd=2\nname=甲\nscore=900"));
        post("cmd=2\nname=" + me + "\nscore=500");
        post("cmd=2\nname=#freezeai#\nscore=100");
        // Cleared after seeding, so the assertion below shows that reading the rank reply set the
        // flag again.
        CheatFlags.freezeAi = false;

        MainMenuScreen title = titleMenu("挑战排行");
        GameHarness.key(-5);
        // State 4 is reached once the rank reply has been applied to the rank screen.
        waitState(title, 4);
        RankScreen rank = (RankScreen) GameHarness.field(title, "rankScreen");
        Object[] rows = (Object[]) GameHarness.field(rank, "entries");
        assertEquals(3, rows.length);
        assertRow(rows[0], 1, "甲", "900");
        assertRow(rows[1], 2, me, "500");
        assertRow(rows[2], 3, "#freezeai#", "100");
        // The selected rank is the player's own row, 2.
        assertEquals(2, RankScreen.getSelectedRank(rank));
        assertTrue("a cheat code in the reply turns its flag on", CheatFlags.freezeAi);

        // the own row (the second) is drawn in the highlight colour while the blink is on, no other
        int rowTop = rank.getNextY();
        // Rows start at getNextY and sit lineHeight + 4 apart; row r spans lineHeight pixels from
        // rowTop + r * rowStep.
        int rowStep = Config.lineHeight + 4;
        int[] counts = new int[3];
        long end = System.currentTimeMillis() + 2000;
        // The highlight blinks, so frames are painted only while it is on, up to 2 s, until the
        // second row shows the colour.
        while (counts[1] == 0 && System.currentTimeMillis() < end)
        {
            while (!KeyState.isHighlightOn())
                Thread.sleep(5);
            Image frame = GameHarness.frame();
            for (int r = 0; r < 3; r++)
                counts[r] = count(frame, rowTop + r * rowStep, Config.lineHeight, 0xC34141);
        }
        assertTrue(counts[1] > 0);
        assertEquals(0, counts[0]);
        assertEquals(0, counts[2]);

        // Back from the rank screen returns the title to state 2, its menu.
        GameHarness.key(-7);
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());

        // server down: the error in a message box, the menu stays
        primary.stop(0);
        alternate.stop(0);
        // Nulled so stopServer does not stop them twice.
        primary = alternate = null;
        // OK on 挑战排行 again, now with no server to answer.
        GameHarness.key(-5);
        waitShowing();
        assertTrue(boxText().startsWith("联网"));
        assertEquals(2, ((Byte) GameHarness.field(title, "state")).intValue());
        GameHarness.key(-6);
        assertFalse(MessageBox.isShowing());
        assertSame(title, Game.app.title);
    }

    @Test
    public void requestStatuses() throws Exception
    {
        Recorder r = new Recorder();
        KeyState.getInstance().request(1, r);
        // The reply text is category and level: command 1, status 0 (done).
        assertEquals("1 0", r.await());
        // the primary stops answering: the alternate route carries the request with X-Online-Host
        primary.stop(0);
        primary = null;
        KeyState.getInstance().request(1, r);
        assertEquals("1 0", r.await());
        assertTrue(r.text.startsWith("me="));
        // Only the requests that reached a server are logged: the first on the primary with no
        // header, the second on the alternate with the primary's address in X-Online-Host.
        assertEquals("[" + PRIMARY + "|null, " + ALTERNATE + "|http://127.0.0.1:8765/]", hits.toString());

        // a result other than 1: status 3 and the server's message
        Object name = GameHarness.field(KeyState.class, "playerName");
        GameHarness.setField(KeyState.class, "playerName", "");
        try
        {
            KeyState.getInstance().request(2, r);
            assertEquals("2 3", r.await());
            assertEquals("积分无效", r.text);
        } finally
        {
            GameHarness.setField(KeyState.class, "playerName", name);
        }

        // both routes down: status 2
        alternate.stop(0);
        alternate = null;
        KeyState.getInstance().request(1, r);
        assertEquals("1 2", r.await());
        assertTrue(r.text, r.text.startsWith("联网"));
    }

    @Test
    public void uploadScoreEndsChallenge() throws Exception
    {
        final GameManager m = play();
        // The score the upload below sends, as the reply's 1234 shows.
        PlayerStats.killPoints = 1234;
        // the menu opens once the scene's opening lock is off
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                // Key -6 dismisses the opening while subState is 0; subState 1 means the menu is
                // open.
                if (m.subState == 0)
                    GameHarness.key(-6);
                return m.subState == 1;
            }
        }, 10000);
        MainScreen menu = (MainScreen) GameHarness.field(m, "panel");
        ItemGrid items = (ItemGrid) GameHarness.field(menu, "menu");
        // Key -2 steps down the menu; the loop has no bound, so the item must exist.
        while (!"上传积分".equals(items.getSelected()))
            GameHarness.key(-2);
        GameHarness.key(-5);
        assertTrue(MessageBox.isShowing());
        assertEquals(5, ((Byte) GameHarness.field(MessageBox.class, "confirmId")).intValue());
        // Confirming the upload asked by confirm box 5.
        GameHarness.key(-6);
        waitShowing();
        String me = (String) GameHarness.field(KeyState.class, "playerName");
        assertEquals("上传成功：1234分，当前排名第1名", boxText());
        assertNotNull(GameHarness.frame());
        // The upload ends the challenge: the manager is dropped and the title menu comes back.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return Game.app.title != null && Game.app.manager == null;
            }
        }, 10000);
        assertFalse(Challenge.running);
        // Reading the rank back shows the upload stored 1234 for the player as the only row.
        assertEquals("me=1\nrank:\n1\t" + me + "\t0\t1234\nrankEnd", post("cmd=1\nname=" + me));
    }

    // ---- helpers

    private HttpServer serve(final int port) throws Exception
    {
        // Loopback only, backlog 0 (the system default).
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/game", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException
            {
                // Handler threads run concurrently with each other and with the test thread
                // reading hits.
                synchronized (hits)
                {
                    hits.add(port + "|" + ex.getRequestHeaders().getFirst("X-Online-Host"));
                }
                game.handle(ex);
            }
        });
        s.start();
        return s;
    }

    /** A request straight to the stand-in, as another player's game would send it: its message. */
    private static String post(String body) throws Exception
    {
        // Always the primary port, so this works only while the primary server is up.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PRIMARY + "/game").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        DataInputStream in = new DataInputStream(c.getInputStream());
        // The reply's leading short and byte are skipped; only the UTF message is returned.
        in.readShort();
        in.readByte();
        String message = in.readUTF();
        in.close();
        return message;
    }

    private static final class Recorder implements MessageListener
    {
        volatile String got;
        /**
         * Written before the volatile got, so a thread that sees got also sees this text.
         */
        String text;

        public synchronized void onMessage(byte category, byte level, String text)
        {
            this.text = text;
            got = category + " " + level;
        }

        String await() throws Exception
        {
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds()
                {
                    return got != null;
                }
            }, 10000);
            // got is cleared so the same Recorder can await the next request.
            String g = got;
            got = null;
            // Lets KeyState clear its busy flag before the next request is made.
            waitIdle();
            return g;
        }
    }

    private static void waitIdle() throws Exception
    {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return !KeyState.getInstance().busy;
            }
        }, 10000);
    }

    private static void waitShowing() throws Exception
    {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return MessageBox.isShowing();
            }
        }, 10000);
    }

    private static void waitState(final MainMenuScreen title, final int state) throws Exception
    {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Byte) GameHarness.field(title, "state")).intValue() == state;
            }
        }, 10000);
    }

    /** The title menu shown, with the cursor on the given item. */
    private static MainMenuScreen titleMenu(String item) throws Exception
    {
        // In play the title is null; returnToMenu brings it back.
        if (Game.app.title == null)
            Game.app.returnToMenu();
        final MainMenuScreen title = Game.app.title;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                // State 1 or higher means the title has loaded.
                return ((Byte) GameHarness.field(title, "state")).intValue() >= 1;
            }
        }, 20000);
        // In state 1 any key opens the menu.
        if (((Byte) GameHarness.field(title, "state")).intValue() == 1)
            GameHarness.key('5');
        ItemGrid menu = (ItemGrid) GameHarness.field(title, "menu");
        // Key -4 moves the cursor; at most ten steps, then the assertion reports a missing item.
        for (int i = 0; i < 10 && !item.equals(menu.getSelected()); i++)
            GameHarness.key(-4);
        assertEquals(item, menu.getSelected());
        return title;
    }

    /** Play started from the title menu. */
    private static GameManager play() throws Exception
    {
        titleMenu("开始游戏");
        GameHarness.key(-5);
        GameHarness.waitPlay();
        return Game.app.manager;
    }

    private static void assertRow(Object row, int rank, String name, String score) throws Exception
    {
        // The rank sits in level and the score, as text, in extra.
        assertEquals(rank, GameHarness.field(row, "level"));
        assertEquals(name, GameHarness.field(row, "name"));
        assertEquals(score, GameHarness.field(row, "extra"));
    }

    private static String boxText() throws Exception
    {
        return String.join("", (String[]) GameHarness.field(MessageBox.class, "lines"));
    }

    private static int count(Image img, int y, int h, int rgb)
    {
        int w = img.getWidth();
        int[] px = new int[w * h];
        // Reads a full-width band of h rows from y; the mask ignores alpha, so 0xC34141 matches at
        // any opacity.
        img.getRGB(px, 0, w, 0, y, w, h);
        int n = 0;
        for (int p : px)
            if ((p & 0xffffff) == rgb)
                n++;
        return n;
    }
}
