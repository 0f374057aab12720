import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data file rules the loaders rest on: tab-separated blocks, key=value lines and "=" number
 * tables. (Config's font metrics need the emulator's device, so the MIDlet is started.)
 */
public class ConfigTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void tableRowsWithZeroOrMissingCells()
    {
        String text = "x=1\nenemy:\r\n\t\tC\r\n1\tA\t0\t7\r\n\r\n2\tB\r\nenemyEnd\r\nenemyatk:\n9\tZ\nenemyatkEnd";
        String[][] t = Config.parseTable(text, "enemy:", "enemyEnd", null, "\t");
        assertEquals(3, t.length);
        // empty leading cells keep their columns, also in the first row
        assertArrayEquals(new String[]{"", "", "C", null}, t[0]);
        assertArrayEquals(new String[]{"1", "A", "0", "7"}, t[1]);
        assertEquals(0, Config.parseInt(t[1][2]));
        // a short row is padded with null cells, which read as 0 or as no list
        assertArrayEquals(new String[]{"2", "B", null, null}, t[2]);
        assertEquals(0, Config.parseInt(t[2][3]));
        assertNull(Config.splitInts(t[2][2], ","));
        // a tag that ends like another (enemy: in enemyatk:) is a block of its own
        assertEquals("Z", Config.parseTable(text, "enemyatk:", "enemyatkEnd", null, "\t")[0][1]);
        // an absent block or file is an empty table, never null
        assertEquals(0, Config.parseTable(text, "sms:", "smsEnd", null, "\t").length);
        assertEquals(0, Config.parseTable(null, "help:", "helpEnd", null, "\t").length);
    }

    @Test
    public void zeroCellsLoadAsNothing()
    {
        // data.txt as the title loaded it: every ammo row has an image (col 5) and "0" frames and
        // sound (cols 6, 9); the enemyatk row has "0" codes (col 3)
        assertEquals(3, GameData.ammoImageNames.length);
        for (int i = 0; i < 3; i++)
        {
            assertNotNull(GameData.ammoImageNames[i]);
            assertNull(GameData.ammoFrames[i]);
            assertNull(GameData.ammoSoundNames[i]);
        }
        assertNull(GameData.enemyAtkCodes[0]);
        assertEquals(60, GameData.enemyAtkRanges[0]);
    }

    @Test
    public void keyValueLines()
    {
        String text = "reviveTime=5\r\nrevive=1\r\nstartScene= 1,2 \r\ndebug=true\n";
        assertEquals(1, Config.getInt(text, "revive"));
        assertEquals(5, Config.getInt(text, "reviveTime"));
        assertTrue(Config.getBoolean(text, "debug"));
        assertArrayEquals(new short[]{1, 2}, Config.getShorts(text, "startScene"));
        // an absent key: null, 0, off, no list
        assertNull(Config.readString(text, "showHp"));
        assertEquals(0, Config.getInt(text, "showHp"));
        assertFalse(Config.getBoolean(text, "showHp"));
        assertNull(Config.getShorts(text, "showHp"));
        assertEquals(0, Config.getInt(null, "edition"));
    }

    @Test
    public void equalsTables()
    {
        String text = "SceneNum=1,2\nConnect:\r\n1,1=2,1\r\n\r\n2,2=15,1\r\nConnectEnd\nS1A:\n464,200,16,80\nS1AEnd";
        short[][] t = Config.readShortTable(text, "Connect:", "ConnectEnd", "=");
        assertEquals(2, t.length);
        assertArrayEquals(new short[]{1, 1, 2, 1}, t[0]);
        assertArrayEquals(new short[]{2, 2, 15, 1}, t[1]);
        assertArrayEquals(new short[]{464, 200, 16, 80}, Config.readShortTable(text, "S1A:", "S1AEnd", "=")[0]);
        assertEquals(0, Config.readShortTable(text, "S15A:", "S15AEnd", "=").length);
    }
}
