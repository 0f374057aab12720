import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The animation and map rules (issue 4) on the running MIDlet: a cursor's rectangles in world
 * coordinates and mirrored, its index and row rules, the index-4 fallback of the hero and the
 * enemies, the map's rectangle layers and the buildings' blocks with checkBlock, and missing
 * animation and map files.
 */
public class AnimationRulesTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    private static short[] s(int... v)
    {
        short[] r = new short[v.length];
        for (int i = 0; i < v.length; i++)
            r[i] = (short) v[i];
        return r;
    }

    @Test
    public void cursorRectsRowsAndMirroring() throws Exception
    {
        // hero.av index 38 (melee attack, facing 2): 12 rows, row 5 is frame 5 with the attack box
        // 3,-34,-34,28,28 beside the foot box 1,-8,-6,16,6 and the body box 2,-10,-38,20,38
        LevelCursor c = AnimationLoader.load(null, "/role/hero.av", -1, true);
        c.setPosition(100, 200);
        c.setIndex(38);
        assertEquals(38, c.getIndex());
        assertEquals(12, c.getRowLength());
        c.setRow(5);
        assertArrayEquals(s(66, 166, 28, 28), c.getRects(38, 5, 3));
        assertArrayEquals(s(66, 166, 28, 28), c.getRects(3));
        assertArrayEquals(s(92, 194, 16, 6), c.getRects(38, 5, 1));
        assertArrayEquals(s(90, 162, 20, 38), c.getRects(38, 5, 2));
        assertNull(c.getRects(38, 0, 3));
        assertNull(c.getRects(38, 12, 1));
        assertArrayEquals(s(-12, -40, 24, 40), c.getBounds());
        // mirrored: each box flips around the cursor's x
        c.mirrored = true;
        assertArrayEquals(s(106, 166, 28, 28), c.getRects(38, 5, 3));
        assertArrayEquals(s(92, 194, 16, 6), c.getRects(38, 5, 1));
        c.mirrored = false;

        // rows: out of range ignored; advance stops or wraps at the end; a new index clamps the row
        c.setRow(12);
        assertEquals(5, c.getRow());
        c.setRow(11);
        c.advance(false);
        assertEquals(11, c.getRow());
        assertEquals(4, c.getCellCount(0));
        c.setIndex(0);
        assertEquals(3, c.getRow());
        c.advance(true);
        assertEquals(0, c.getRow());
        c.setIndex(999);
        assertEquals(0, c.getIndex());

        // an animation first cached unmirrored (as the title caches the hit effects) must still
        // mirror when asked to: enemy2.av index 30 row 2 is frame 3, attack box 3,-16,-20,4,4
        AnimationLoader.clearCache();
        AnimationLoader.load(null, "/enemy/enemy2.av", 1, false);
        LevelCursor e = AnimationLoader.load(null, "/enemy/enemy2.av", -1, true);
        e.setPosition(100, 200);
        assertArrayEquals(s(84, 180, 4, 4), e.getRects(30, 2, 3));
        e.mirrored = true;
        assertArrayEquals(s(112, 180, 4, 4), e.getRects(30, 2, 3));
    }

    @Test
    public void emptyIndexFallsBackFourFacings() throws Exception
    {
        LevelData d = new LevelData();
        d.image = Image.createImage(4, 4);
        d.cells = new short[][]{{0, 0, 4, 4, -2, -4}};
        d.rects = new short[1][];
        d.indices = new short[40][];
        for (int i = 0; i < 40; i++)
            if (i < 21 || i == 22 || i == 23 || i >= 28 && i < 32)
                d.indices[i] = new short[]{0, 0};

        // enemy: actions 5+ at 20 + (action - 5) * 8 + facing
        Enemy enemy = new Enemy(1, 50, 50, 0, 0);
        enemy.cursor.data = d;
        Method anim = Enemy.class.getDeclaredMethod("setAnimation", int.class);
        anim.setAccessible(true);
        enemy.facing = 6;          // index 26 is empty -> 22, facing 2
        anim.invoke(enemy, 5);
        assertEquals(22, enemy.cursor.getIndex());
        assertEquals(2, enemy.facing);
        enemy.facing = 1;          // index 21 is empty but facing 1 has no fallback
        anim.invoke(enemy, 5);
        assertEquals(21, enemy.cursor.getIndex());
        assertEquals(1, enemy.facing);
        enemy.facing = 7;          // actions 0-4 fold the facing first: 2 * 4 + 3
        anim.invoke(enemy, 2);
        assertEquals(11, enemy.cursor.getIndex());
        assertEquals(3, enemy.facing);

        // hero: actions 7+ at 28 + (action - 7) * 8 + facing
        BattleHero hero = new BattleHero(0, 0, 0);
        hero.cursor.data = d;
        Method frame = BattleHero.class.getDeclaredMethod("setActionFrame", int.class);
        frame.setAccessible(true);
        hero.facing = 5;           // index 33 is empty -> 29, facing 1
        frame.invoke(hero, 7);
        assertEquals(29, hero.cursor.getIndex());
        assertEquals(1, hero.facing);
        hero.facing = 4;           // action 1 folds facing 4 to 0: index 4
        frame.invoke(hero, 1);
        assertEquals(4, hero.cursor.getIndex());
        assertEquals(0, hero.facing);
    }

    @Test
    public void mapRectLayersAndCheckBlock() throws Exception
    {
        TileMap map = new TileMap();
        map.load("/map/s1.map");
        assertEquals(480, map.getWidth());
        assertEquals(480, map.getHeight());
        assertArrayEquals(s(96, 64, 64, 48, 96, 368, 64, 48), map.getRects(1));
        assertArrayEquals(s(0, 448, 32, 32), map.getRects(4));
        assertArrayEquals(s(448, 0, 32, 32), map.getRects(5));
        assertNull(map.getRects(2));

        assertTrue(map.checkBlock(s(150, 100, 16, 6), 1));
        assertTrue(map.checkBlock(s(0, 0, 4, 4, 100, 400, 4, 4), 1)); // the second box meets the second block
        assertFalse(map.checkBlock(s(160, 80, 16, 6), 1));            // touches the right edge only
        assertFalse(map.checkBlock(s(100, 58, 16, 6), 1));            // touches the top edge only
        assertFalse(map.checkBlock(s(150, 100, 16, 6), 4));           // layer 4 is elsewhere
        assertTrue(map.checkBlock(s(10, 460, 0, 0), 4));              // a point inside
        assertFalse(map.checkBlock(null, 1));

        // the buildings' blocks: /building/s1.dat puts house.av (block 1,-32,-20,64,20) at 300,60
        SessionState buildings = new SessionState();
        buildings.load("/building/s1.dat", "/sprite/", "/sprite/pics");
        assertArrayEquals(s(268, 40, 64, 20), buildings.getRects(null, 1));
        assertArrayEquals(s(268, 40, 64, 20), buildings.getRects(s(320, 50, 10, 10), 1));
        assertNull(buildings.getRects(s(0, 0, 100, 100), 1));
        assertTrue(buildings.checkBlock(s(300, 55, 4, 4), 1));
        assertFalse(buildings.checkBlock(s(300, 60, 4, 4), 1));
    }

    @Test
    public void missingAnimationAndMapFiles() throws Exception
    {
        assertNull(AnimationLoader.load(null, "/battle/none.av", 1, true));
        assertNull(AnimationLoader.loadImage(null, "/sys/none.png", -1, false));
        assertNotNull(AnimationLoader.loadImage(null, "/sys/none.png", -1, true));

        // a cursor over a missing file has no data and every read falls back
        LevelCursor c = new LevelCursor();
        assertFalse(c.load("/battle/none.av", "/battle", -1));
        assertEquals(0, c.getCount());
        assertEquals(0, c.getRowLength());
        assertNull(c.getRects(0, 0, 1));
        assertNull(c.getBounds());
        assertNull(c.getMirroredBounds());
        c.advance(true);
        Graphics g = Image.createImage(8, 8).getGraphics();
        c.paint(g);

        // an animation whose picture is missing gets a blank stand-in and paints nothing
        LevelCursor blank = new LevelCursor();
        blank.data = LevelLoader.load("/battle/hit.av", "/nowhere", true, -1);
        assertNotNull(blank.data);
        blank.setPosition(4, 4);
        blank.paint(g);
        blank.mirrored = true;
        blank.paint(g);

        // a missing map is an empty map: no size, no blocks, nothing drawn
        TileMap map = new TileMap();
        map.load("/map/none.map");
        map.loadImages("pics", -1);
        assertEquals(0, map.getWidth());
        assertNull(map.getRects(1));
        assertFalse(map.checkBlock(s(0, 0, 10, 10), 1));
        map.setView(0, 0, 240, 320);
        map.drawLower(g, 0, 0);

        // a map whose tile picture is missing draws no tiles
        map = new TileMap();
        map.load("/map/s1.map");
        map.loadImages("nowhere", -1);
        map.setView(0, 0, 240, 320);
        map.drawLower(g, 0, 0);
        map.drawUpper(g, 0, 0);
    }
}
