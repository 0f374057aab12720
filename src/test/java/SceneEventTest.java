import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 12 (scene changes, scene events, debug warp) from the program's start, then the event rules
 * on scripts of their own: bounds and flags, the lock against the menu, the countdown's action and
 * the cutscene's key sequence. The job test runs first (it needs the title); the others only need play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneEventTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        GameHarness.start();
    }

    @Test
    public void a_job12ExitsEventsAndDebugWarp() throws Exception
    {
        startPlay();
        final GameManager m = Game.app.manager;
        assertEquals(1, m.menu.getSceneId());
        // s1e.txt event 1 runs on entry: its subtitle, then the camera trip, then the ability panel
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return "废弃街道：找到通往仓库的出口".equals(Notices.text); }
        }, 3000);
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.subState == 7; }
        }, 10000);
        GameHarness.key(-5);
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return !m.world.locked && Config.contains(BattleState.taskFlags, (short) 1); }
        }, 2000);
        assertEquals(0, m.subState);

        // event 2 (bounds 60,110,60,60): a drop the hero picks up, and a shop stock change
        CheatFlags.noDamage = true;
        final int had = Inventory.getStock(101);
        BattleState.hero.setPosition(90, 140);
        waitFor(new GameHarness.Condition() {
            public boolean holds()
            {
                if (Inventory.getStock(101) == had + 1)
                    return true;
                // the drop lies within 8 of (90,140): step onto it
                Actor[] actors = GameManager.session.actors;
                for (int i = 0; actors != null && i < actors.length; i++)
                    if (actors[i] instanceof GroundItemManager)
                        BattleState.hero.setPosition(actors[i].posX, actors[i].posY);
                return false;
            }
        }, 3000);
        assertTrue(Config.contains(BattleState.taskFlags, (short) 2));
        byte[] shop = ((byte[][]) GameHarness.field(ShopPanel.class, "stockTable"))[0];
        assertArrayEquals(new byte[]{3, 1, 1}, shop);
        // event 3 (bounds 60,320,80,60, locked): a cutscene ended by fire x3, a scripted step, an effect,
        // shakes, then a 20 s countdown whose action (event 4) brings two enemies
        BattleState.hero.setPosition(100, 350);
        waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception { return cutsceneActive(); }
        }, 3000);
        assertFalse(GameManager.canOpenMenu());
        GameHarness.key(-5);
        GameHarness.key(-5);
        GameHarness.key(-5);
        assertFalse(cutsceneActive());
        final int enemies = Enemy.enemies.size();
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return GameManager.sceneDuration == 20; }
        }, 4000);
        GameManager.sceneStartTime -= 20000;
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return GameManager.sceneDuration == 0 && !m.world.locked; }
        }, 2000);
        assertEquals(enemies + 2, Enemy.enemies.size());
        assertTrue(Config.contains(BattleState.taskFlags, (short) 3));

        // walk right into scene 1's exit: scene 2 loads with the hero at its portal 1 (50,240)
        BattleState.hero.setPosition(440, 240);
        walkRightUntil(new GameHarness.Condition() {
            public boolean holds() { return m.state != 3; }
        });
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.state == 3 && m.menu.getSceneId() == 2; }
        }, 5000);
        assertEquals(50, BattleState.hero.posX);
        assertEquals(240, BattleState.hero.posY);
        // s2e.txt event 1 (on entry) shuts the exits while enemies remain, then waits 1 s
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.world.enemiesRemaining && !m.world.locked; }
        }, 4000);
        BattleState.hero.setPosition(440, 240);
        walkRightUntil(new GameHarness.Condition() {
            public boolean holds() { return MessageBox.isShowing(); }
        });
        assertEquals("先消灭场景里的全部敌人！", ((String[]) GameHarness.field(MessageBox.class, "lines"))[0]);
        assertEquals(3, m.state);
        assertEquals(2, m.menu.getSceneId());
        GameHarness.key(-5);
        assertFalse(MessageBox.isShowing());

        // key 0 does nothing out of debug mode; in it, it warps to the next scene and the boxes show
        GameHarness.key('0');
        Thread.sleep(100);
        assertEquals(3, m.state);
        assertEquals(2, m.menu.getSceneId());
        DebugFlags.debugMode = true;
        try
        {
            waitFor(new GameHarness.Condition() {
                public boolean holds() { return m.menu.isCameraSettled(); }
            }, 3000);
            assertTrue(countColor(GameHarness.frame(), 0x7DF674) > 0);
            GameHarness.key('0');
            waitFor(new GameHarness.Condition() {
                public boolean holds() { return m.state == 3 && m.menu.getSceneId() == 15; }
            }, 5000);
        } finally
        {
            DebugFlags.debugMode = false;
        }
    }

    @Test
    public void eventBoundsAndFlags() throws Exception
    {
        final BattleActor hero = BattleState.hero;
        int x = hero.posX + 100, y = hero.posY;
        script("event\t1\t" + (x - 20) + "," + (y - 20) + ",40,40\t50\t60\t0\nsay\tA\t60000\n"
                + "event\t2\t" + (x - 20) + "," + (y - 20) + ",40,40\t52,51\t0\t0\nsay\tB\t60000\n");
        BattleState.taskFlags = Config.append(BattleState.taskFlags, (short) 50);
        // outside the bounds: nothing runs
        Thread.sleep(150);
        assertNull(Notices.text);
        // inside: event 1 runs once and sets its done flag; event 2 waits for flag 51 or 52
        hero.setPosition(x, y);
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return Config.contains(BattleState.taskFlags, (short) 60); }
        }, 2000);
        assertEquals("A", Notices.text);
        Notices.clear();
        Thread.sleep(150);
        assertNull(Notices.text);
        BattleState.taskFlags = Config.append(BattleState.taskFlags, (short) 51);
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return "B".equals(Notices.text); }
        }, 2000);
    }

    @Test
    public void lockHoldsMenuKeysAndEnemyAi() throws Exception
    {
        final GameManager m = Game.app.manager;
        final BattleActor hero = BattleState.hero;
        script("event\t1\t0\t0\t0\t1\nspawn\t78\t1\t" + (hero.posX + 60) + "\t" + hero.posY + "\t2\nwait\t60000\n");
        CheatFlags.freezeAi = false;
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.world.locked && GameManager.findUnitById(78) != null; }
        }, 2000);
        BattleActor enemy = GameManager.findUnitById(78);
        int ex = enemy.posX, ey = enemy.posY;
        assertFalse(GameManager.canOpenMenu());
        GameHarness.key(-6);
        assertEquals(0, m.subState);
        int x = BattleState.hero.posX;
        Game.app.keyPressed(-4);
        Thread.sleep(200);
        Game.app.keyReleased(-4);
        assertEquals(x, BattleState.hero.posX);
        assertEquals(ex, enemy.posX);
        assertEquals(ey, enemy.posY);
        assertEquals(0, enemy.actionType);
        CheatFlags.freezeAi = true;
        // an open panel or a running countdown lets the menu go
        GameManager.busy = true;
        assertTrue(GameManager.canOpenMenu());
        GameManager.busy = false;
        GameManager.startCountdown(100);
        assertTrue(GameManager.canOpenMenu());
        GameManager.resetAll();
        assertFalse(GameManager.canOpenMenu());
        // the event's end lets the lock go; a message box still holds the menu
        m.world.setStage(0);
        assertTrue(GameManager.canOpenMenu());
        MessageBox.show("x");
        assertFalse(GameManager.canOpenMenu());
        GameHarness.key(-6);
        assertTrue(GameManager.canOpenMenu());
        GameHarness.key(-6);
        assertEquals(1, m.subState);
        GameHarness.key(-7);
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.subState == 0; }
        }, 2000);
    }

    @Test
    public void countdownRunsItsActionOnce() throws Exception
    {
        final BattleActor hero = BattleState.hero;
        script("event\t1\t0\t0\t0\t0\ncountdown\t1\t2\n"
                + "event\t2\t-1\t0\t0\t0\nspawn\t77\t1\t" + (hero.posX + 150) + "\t" + hero.posY + "\t2\n");
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return GameManager.sceneDuration == 1; }
        }, 2000);
        Thread.sleep(300);
        assertEquals(0, count77());
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return GameManager.sceneDuration == 0; }
        }, 3000);
        Thread.sleep(300);
        assertEquals(1, count77());
    }

    @Test
    public void cutsceneEndsOnlyByItsSequence() throws Exception
    {
        final GameManager m = Game.app.manager;
        script("event\t1\t0\t0\t0\t1\ncutscene\t/battle/skill.av\t100\t340\t8,5,8\nsay\t完\t60000\n");
        waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception { return cutsceneActive(); }
        }, 2000);
        int x = BattleState.hero.posX;
        GameHarness.key(-5);
        Thread.sleep(500);     // too slow: the sequence starts over, so the 5 below does not count
        GameHarness.key(-4);
        GameHarness.key(-5);
        GameHarness.key(-3);   // wrong: consumed, no step, the sequence goes on
        GameHarness.key(-5);   // wrong again: 5 was due
        assertTrue(cutsceneActive());
        assertEquals(x, BattleState.hero.posX);
        assertEquals(0, m.subState);
        GameHarness.key(-4);
        assertTrue(cutsceneActive());
        GameHarness.key(-5);
        assertFalse(cutsceneActive());
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return "完".equals(Notices.text) && !m.world.locked; }
        }, 2000);
    }

    /** Only a pending skill, as the script starts it, tells the waiting event that it is done. */
    @Test
    public void onlyAPendingSkillEndsTheEventsWait() throws Exception
    {
        startPlay();
        final BattleActor hero = BattleState.hero;
        final GameManager m = Game.app.manager;
        script("event\t1\t0\t0\t0\t1\nspawn\t77\t1\t" + (hero.posX + 60) + "\t" + hero.posY + "\t2\n"
                + "skill\t0\t0\t30000\t0\nsay\t完\t60000\n");
        waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception { return ((Boolean) GameHarness.field(hero, "skilling")).booleanValue(); }
        }, 3000);
        final BattleActor other = GameManager.findUnitById(77);
        other.startSkill(0, 0, 0, false);
        waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception { return !((Boolean) GameHarness.field(other, "skilling")).booleanValue(); }
        }, 3000);
        Thread.sleep(200);
        assertFalse("完".equals(Notices.text));
        hero.startSkill(0, 0, 0, true); // the script's skill: its end lets the event go on
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return "完".equals(Notices.text) && !m.world.locked; }
        }, 3000);
    }

    /** A death while a locked event waits: the event holds still and the death menu still takes keys. */
    @Test
    public void f_deathDuringALockedEvent() throws Exception
    {
        script("event\t9\t0\t0\t0\t1\nwait\t60000\n");
        final GameManager m = Game.app.manager;
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return m.world.locked; }
        }, 3000);
        CheatFlags.noDamage = false;
        BattleHero hero = BattleState.hero;
        for (int i = 0; i < 50 && m.subState != 4; i++)
        {
            hero.applyHit(hero.stats[1] + 1000, hero.posX + 10, hero.posY, 0, 0, null);
            Thread.sleep(40);
        }
        waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                return ((Number) GameHarness.field(m.menu, "deathState")).intValue() == 2;
            }
        }, 10000);
        assertEquals(4, m.subState);
        GameHarness.key(-5); // 原地复活
        assertEquals(0, m.subState);
        assertTrue(hero.stats[1] > 0);
        assertTrue(m.world.locked);
    }

    // ---- helpers

    private static void startPlay() throws Exception
    {
        if (Game.app.manager == null)
        {
            GameHarness.key('5');
            GameHarness.key(-6);
        }
        waitFor(new GameHarness.Condition() {
            public boolean holds() { return Game.app.manager != null && Game.app.manager.state == 3; }
        }, 10000);
    }

    /** In play with nothing running: the scene's own events give way to the given script. */
    private static void script(String events) throws Exception
    {
        startPlay();
        GameManager m = Game.app.manager;
        CheatFlags.noDamage = true;
        CheatFlags.freezeAi = true;
        if (MessageBox.isShowing())
            GameHarness.key(-5);
        if (m.subState == 7)
            GameHarness.key(-5);
        EventSystem world = new EventSystem();
        world.load("events:\n" + events + "eventsEnd\n");
        m.world = world;
        GameManager.resetAll();
        GameManager.pendingReset = false;
        GameManager.countdownAction = null;
        Notices.clear();
        assertEquals(0, m.subState);
    }

    private static void walkRightUntil(GameHarness.Condition c) throws Exception
    {
        Game.app.keyPressed(-4);
        try
        {
            waitFor(c, 5000);
        } finally
        {
            Game.app.keyReleased(-4);
        }
    }

    private static int count77()
    {
        int n = 0;
        Vector v = Enemy.enemies;
        for (int i = 0; i < v.size(); i++)
            if (((Enemy) v.elementAt(i)).id == 77)
                n++;
        return n;
    }

    private static boolean cutsceneActive() throws Exception
    {
        return ((Boolean) GameHarness.field(SceneScreen.class, "cutsceneActive")).booleanValue();
    }

    private static int countColor(Image img, int rgb)
    {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int n = 0;
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xffffff) == rgb)
                n++;
        return n;
    }

    private static void waitFor(GameHarness.Condition c, long ms) throws Exception
    {
        GameHarness.waitFor(c, ms);
    }
}
