import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7: 开始游戏 on the title menu loads the start scene (state 1), shows it under the overlay
 * (state 2) and then plays it (state 3): the map is loaded, the hero stands at the start portal,
 * the enemies of /bin/enemyarea.txt are spawned in their area, and a frame paints the HUD, the
 * radar (once expanded) with a dot for every battle actor, and the map's cover layer 5.
 */
public class PlayScreenTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void startGameLoadsAndPlaysTheStartScene() throws Exception
    {
        GameHarness.key('5');
        GameHarness.key(-5); // 开始游戏
        final GameManager m = Game.app.manager;
        assertNotNull(m);
        assertNull(Game.app.title);
        assertEquals(1, m.state);
        GameHarness.frame();
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                return m.state != 1;
            }
        }, 10000);
        // loaded: nothing moves before play (state 3)
        // startScene=1,1: the hero at portal 1 of scene 1 (100,240), facing 3 (right)
        BattleHero hero = BattleState.hero;
        assertEquals(100, hero.posX);
        assertEquals(240, hero.posY);
        assertEquals(3, hero.facing);
        assertTrue(registered(hero));

        // enemyarea scene1: "1,2|2,1" in 220,120,180,240 -> two of kind 1, one of kind 2
        assertEquals(3, Enemy.enemies.size());
        int kind1 = 0, kind2 = 0;
        for (int i = 0; i < Enemy.enemies.size(); i++)
        {
            Enemy e = (Enemy) Enemy.enemies.elementAt(i);
            if (e.typeId == 1)
                kind1++;
            else if (e.typeId == 2)
                kind2++;
            assertTrue(e.posX >= 220 && e.posX <= 400 && e.posY >= 120 && e.posY <= 360);
            assertEquals(BattleActor.SIDE_ENEMY, e.camp);
            assertNotNull(e.cursor);
            assertTrue(registered(e));
        }
        assertEquals(2, kind1);
        assertEquals(1, kind2);

        for (int i = 0; i < 300 && m.state != 3; i++)
            GameHarness.frame();
        assertEquals(3, m.state);
        assertEquals(0, m.subState);

        // the start scene's map (/map/s1.map, 30x30 tiles of 16)
        assertEquals(480, m.menu.mapWidth);
        assertEquals(480, m.menu.mapHeight);
        assertEquals(1, m.menu.getSceneId());

        // HUD: the HP bar (x 2, width 70, fill from x 4, y hudTop + 4) is full red
        Image img = GameHarness.frame();
        int[] row = new int[66];
        img.getRGB(row, 0, 66, 4, 9, 66, 1);
        for (int i = 0; i < row.length; i++)
            assertEquals("HP bar pixel " + i, 0xFF0000, row[i] & 0xFFFFFF);

        // radar: expanded, it collects a dot for the hero (color 0) and each enemy (color 1)
        BattleState.autoMode = true;
        try
        {
            Image radar = GameHarness.frame();
            assertTrue("hero dot", contains(radar, 0x0A86DF));
            assertTrue("exit", contains(radar, 0x1FE047));
            byte[] colors = (byte[]) GameHarness.field(m.menu, "radarDotColors");
            assertNotNull(colors);
            assertEquals(4, colors.length);
            int heroDots = 0;
            for (int i = 0; i < colors.length; i++)
                if (colors[i] == 0)
                    heroDots++;
            assertEquals(1, heroDots);
        } finally
        {
            BattleState.autoMode = false;
        }

        // map layer 5 (448,0,32,32; on screen at 208,0 once the camera is at 240,0) is covered in
        // black unless the hero's foot box, widened to his body, overlaps it
        CheatFlags.freezeAi = true;
        assertTrue(pixelWithHeroAt(m, 470, 30, 212, 26) != 0);
        assertEquals(0, pixelWithHeroAt(m, 400, 30, 212, 26));
        CheatFlags.freezeAi = false;
    }

    /** Puts the hero at (x, y), paints until the camera has followed him, returns the pixel at (sx, sy). */
    private static int pixelWithHeroAt(GameManager m, int x, int y, int sx, int sy) throws Exception
    {
        BattleState.hero.setPosition(x, y);
        Image img;
        long end = System.currentTimeMillis() + 5000;
        do
        {
            img = GameHarness.frame();
            Thread.sleep(10);
        } while (((Number) GameHarness.field(m.menu, "cameraY")).intValue() != 0 && System.currentTimeMillis() < end);
        assertEquals(240, ((Number) GameHarness.field(m.menu, "cameraX")).intValue());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, sx, sy, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    private static boolean contains(Image img, int rgb)
    {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xFFFFFF) == rgb)
                return true;
        return false;
    }

    private static boolean registered(Actor a)
    {
        for (int i = 0; GameManager.session.actors != null && i < GameManager.session.actors.length; i++)
            if (GameManager.session.actors[i] == a)
                return true;
        return false;
    }
}
