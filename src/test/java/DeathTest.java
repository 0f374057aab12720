import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 13: at HP 0 the hero falls, the died animation plays, then the death menu's options each do
 * what they say; and the revive option is hidden when its setting is off. Each test starts from
 * play, through the title if a test left it there.
 */
public class DeathTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void deathMenuOptions() throws Exception
    {
        GameHarness.play();
        BattleHero hero = BattleState.hero;
        ItemGrid options = die();
        int x = hero.posX, y = hero.posY;
        assertArrayEquals(new String[]{"原地复活", "上传积分", "重新开始", "回主菜单"}, labels(options));
        assertNotNull(GameHarness.frame());

        // 原地复活: up where he fell, full HP and stamina, play again.
        GameHarness.key(-5);
        assertEquals(0, Game.app.manager.subState);
        assertEquals(hero.stats[0], hero.stats[1]);
        assertEquals(hero.stats[2], hero.stats[3]);
        assertEquals(0, ((Number) GameHarness.field(hero, "actionType")).intValue());
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(0, ((Number) GameHarness.field(Game.app.manager.menu, "deathState")).intValue());
        assertNotNull(GameHarness.frame());

        // 上传积分: confirm box 5; no leaves the death menu up.
        options = die();
        GameHarness.key(-2);
        assertEquals("上传积分", options.getSelected());
        GameHarness.key(-5);
        assertTrue(MessageBox.isShowing());
        assertEquals(5, ((Byte) GameHarness.field(MessageBox.class, "confirmId")).intValue());
        GameHarness.key(-7);
        assertFalse(MessageBox.isShowing());
        assertEquals(4, Game.app.manager.subState);

        // 重新开始: a new challenge at the start scene.
        GameManager old = Game.app.manager;
        BattleHero oldHero = BattleState.hero;
        long before = System.currentTimeMillis();
        GameHarness.key(-2);
        assertEquals("重新开始", options.getSelected());
        GameHarness.key(-5);
        GameHarness.waitPlay();
        assertNotSame(old, Game.app.manager);
        assertNotSame(oldHero, BattleState.hero);
        assertEquals(GameData.startScene[0], Game.app.manager.menu.getSceneId());
        assertTrue(Challenge.running);
        assertTrue(Challenge.getStartTime() >= before);
        assertTrue(BattleState.hero.stats[1] > 0);

        // 回主菜单: the title menu, the scene left.
        options = die();
        for (int i = 0; i < 3; i++)
            GameHarness.key(-2);
        assertEquals("回主菜单", options.getSelected());
        GameHarness.key(-5);
        assertNotNull(Game.app.title);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Number) GameHarness.field(Game.app.title, "state")).intValue() == 1;
            }
        }, 10000);
        assertNull(Game.app.manager);
        assertFalse(Challenge.running);
    }

    @Test
    public void reviveHiddenWhenSettingOff() throws Exception
    {
        GameHarness.play();
        GameData.reviveEnabled = false;
        try
        {
            ItemGrid options = die();
            assertArrayEquals(new String[]{"上传积分", "重新开始", "回主菜单"}, labels(options));
            GameHarness.key(-1); // the list does not wrap to a hidden revive
            assertEquals("上传积分", options.getSelected());
            GameHarness.key(-2);
            GameHarness.key(-2);
            assertEquals("回主菜单", options.getSelected());
            GameHarness.key(-5);
            assertNotNull(Game.app.title);
        } finally
        {
            GameData.reviveEnabled = true;
        }
    }

    // ---- helpers ----

    /** HP to 0; waits for the fall and the died animation, returns the death menu. */
    static ItemGrid die() throws Exception
    {
        final GameManager m = Game.app.manager;
        BattleHero hero = BattleState.hero;
        // An enemy's hit just before leaves the hero hurt or invincible for a moment.
        for (int i = 0; i < 50 && m.subState != 4; i++)
        {
            hero.applyHit(hero.stats[1] + 1000, hero.posX + 10, hero.posY, 0, 0, null);
            Thread.sleep(m.subState == 4 ? 0 : 40);
        }
        assertEquals(0, hero.stats[1]);
        assertEquals(4, m.subState);
        assertEquals("the fall", 10, ((Number) GameHarness.field(hero, "actionType")).intValue());
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Number) GameHarness.field(m.menu, "deathState")).intValue() == 2;
            }
        }, 10000);
        LevelCursor died = (LevelCursor) GameHarness.field(m.menu, "deathAnimation");
        assertTrue("the died animation ran", died.getRow() >= died.getRowLength() - 1);
        return (ItemGrid) GameHarness.field(m.menu, "deathMenu");
    }

    static String[] labels(ItemGrid grid) throws Exception
    {
        java.util.Vector entries = (java.util.Vector) GameHarness.field(grid, "entries");
        String[] out = new String[entries.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = (String) GameHarness.field(entries.elementAt(i), "name");
        return out;
    }
}
