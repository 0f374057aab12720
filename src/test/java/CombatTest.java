/*
 * Drives the running game through key presses and hand-stepped frames to check walking, dashing,
 * blocking, firing, melee, stagger, items, weapon keys, drops and the task queue. enterPlay starts
 * play once for the class, stops the game loop and keeps the hero and scene in shared fields.
 * reset then parks and freezes every enemy and restores the hero before each test. With the loop
 * stopped, step is the only thing that moves the game forward, and tests that need real time to
 * pass sleep between steps.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8 (move and dash), 9 (fight), 10 (items) and 11 (weapon keys) in play on the start scene,
 * with the rules they rest on. The game loop is stopped once play shows, so each test advances
 * the game by painting frames itself.
 */
public class CombatTest
{
    /**
     * Shared by every test and set once in enterPlay, so each test must leave the hero in a state
     * reset can restore.
     */
    static BattleHero hero;
    static SceneScreen scene;

    @BeforeClass
    public static void enterPlay() throws Exception
    {
        GameHarness.start();
        GameHarness.key('5');
        GameHarness.key(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                // Waits, for up to 20 s, until the manager exists and its state field reads 3.
                return Game.app.manager != null && ((Number) GameHarness.field(Game.app.manager, "state")).intValue() == 3;
            }
        }, 20000);
        // the scene's opening event plays out (its ability panel closed by a key); the scene's other
        // events are dropped so that walking here starts none
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                // Each poll presses -5 while the panel or a message box is up, so the opening
                // event can finish.
                if (Game.app.manager.subState == 7 || MessageBox.isShowing())
                    GameHarness.key(-5);
                return !Game.app.manager.world.locked && Game.app.manager.subState == 0;
            }
        }, 20000);
        // Stopping the loop leaves step as the only driver of frames; the short sleep gives the
        // loop time to stop.
        Game.app.stop();
        Thread.sleep(150);
        GameHarness.setField(Game.app.manager.world, "events", null);
        hero = BattleState.hero;
        scene = Game.app.manager.menu;
    }

    /** Enemies frozen and parked in the lower right, the hero idle and whole at (200, 300). */
    @Before
    public void reset() throws Exception
    {
        // Frozen AI keeps parked enemies where reset puts them, so only the test moves them.
        CheatFlags.freezeAi = true;
        // Enemy i is placed at (440, 380 + 30i): the first at y 380, the second at 410, and so on.
        for (int i = 0; i < Enemy.enemies.size(); i++)
            enemy(i).setPosition(440, 380 + 30 * i);
        // stats[0] and stats[2] are the caps that items 103 and 106 raise in
        // itemRulesAtFullAndWhenACapRises; stats[1] and stats[3] are the current values.
        hero.stats[0] = 300;
        hero.stats[2] = 100;
        GameHarness.setField(hero, "invincible", Boolean.FALSE);
        // A zero last action time means the first tap of a test cannot pair with an earlier tap
        // into a double tap.
        GameHarness.setField(hero, "lastActionTime", new Long(0));
        hero.resetToIdle();
        hero.setPosition(200, 300);
        hero.target = null;
        GameHarness.setField(hero, "shortcutItemId", new Integer(0));
        // Cleared so lastMessage sees only the messages of the current test.
        GameHarness.setField(scene, "messages", null);
        // One frame lets the reset positions and state take effect before the test begins.
        step(1);
    }

    static Enemy enemy(int i)
    {
        return (Enemy) Enemy.enemies.elementAt(i);
    }

    /**
     * Bumps the frame counter before painting, since the game reads Game.app.frame while the loop
     * is stopped.
     */
    static void step(int n) throws Exception
    {
        for (int i = 0; i < n; i++)
        {
            Game.app.frame++;
            GameHarness.frame();
        }
    }

    /** The key is held for n frames, then let go. */
    static void hold(int code, int n) throws Exception
    {
        Game.app.keyPressed(code);
        step(n);
        Game.app.keyReleased(code);
    }

    static String lastMessage() throws Exception
    {
        String[] m = (String[]) GameHarness.field(scene, "messages");
        // Gives the newest message, or null when none has been shown since reset.
        return m == null ? null : m[m.length - 1];
    }

    @Test
    public void job8WalkCameraDashAndStamina() throws Exception
    {
        Object camera = GameHarness.field(scene, "cameraX");
        // Twelve frames to the right must cover at least 30 px from x 200.
        hold(-4, 12);
        assertTrue("walked right: " + hero.posX, hero.posX >= 230);
        assertEquals(3, hero.facing);
        step(1);
        assertEquals("idle once let go", 0, hero.actionType);
        assertFalse("camera follows", camera.equals(GameHarness.field(scene, "cameraX")));

        // a quick double tap dashes for 30 stamina, faster than a walk
        int x = hero.posX;
        GameHarness.key(-4);
        GameHarness.key(-4);
        assertEquals(2, hero.actionType);
        // The double tap costs 30 of the 100 stamina set by reset.
        assertEquals(70, hero.stats[3]);
        step(1);
        // One dash frame must move at least 4 px.
        assertTrue("dash moves 1.5x: " + (hero.posX - x), hero.posX - x >= 4);
        step(30);
        // Real time passes between these frames, so the refill is checked after roughly half a
        // second instead of after a count of frames.
        for (int i = 0; i < 5; i++)
        {
            Thread.sleep(110);
            step(1);
        }
        assertTrue("stamina refills: " + hero.stats[3], hero.stats[3] > 70);
    }

    @Test
    public void dashNeedsThirtyStamina() throws Exception
    {
        // One below the dash cost: the double tap gives a walk (1) and leaves stamina at 29.
        hero.stats[3] = 29;
        GameHarness.key(-3);
        GameHarness.key(-3);
        assertEquals(1, hero.actionType);
        assertEquals(29, hero.stats[3]);
        hero.resetToIdle();
        // Cleared again so that the second pair of taps is not read together with the first pair.
        GameHarness.setField(hero, "lastActionTime", new Long(0));
        // Exactly 30 is enough and leaves 0.
        hero.stats[3] = 30;
        GameHarness.key(-3);
        GameHarness.key(-3);
        assertEquals(2, hero.actionType);
        assertEquals(0, hero.stats[3]);
    }

    @Test
    public void blockedMovementAndCornerSidestep() throws Exception
    {
        // map edge
        hero.setPosition(8, 300);
        hold(-3, 4);
        assertEquals(8, hero.posX);
        // map block (tiles x 96..159, y 64..111): straight under it nothing moves
        hero.setPosition(128, 118);
        hold(-1, 4);
        assertEquals(118, hero.posY);
        assertEquals(128, hero.posX);
        // a building (blocks x 268..331, y 40..59)
        hero.setPosition(296, 66);
        hold(-1, 4);
        assertEquals(66, hero.posY);
        // a corner overlapped by 12 px: the hero sidesteps by its speed, then passes
        hero.setPosition(155, 118);
        hold(-1, 1);
        // One frame moves x from 155 to 158, so the sidestep here is 3 px.
        assertEquals(158, hero.posX);
        assertEquals(118, hero.posY);
        hold(-1, 8);
        // After eight more frames the foot box clears the block's right edge at 160 and the hero
        // moves up.
        assertTrue(hero.posX >= 168 && hero.posY < 118);
        // another actor: the hero's box never enters the enemy's
        Enemy e = enemy(0);
        hero.setPosition(300, 300);
        e.setPosition(318, 300);
        Game.app.keyPressed(-4);
        for (int i = 0; i < 6; i++)
        {
            step(1);
            // Checked every frame, not only at the end, so that a single overlapping frame fails.
            assertFalse(AnimationLoader.overlaps(hero.getActionRect(1), e.getActionRect(1)));
        }
        Game.app.keyReleased(-4);
    }

    @Test
    public void job9FireHitsReloadsMeleeAndKills() throws Exception
    {
        Enemy e = zombie();
        Firearm gun = (Firearm) hero.getNextWeapon();
        e.setPosition(300, 300);
        int hp = e.currentHp;
        // fire: the firearm is raised toward the nearest enemy in range, then shoots
        Game.app.keyPressed(-5);
        step(1);
        assertSame(gun, hero.getCurrentWeapon());
        assertSame(e, hero.target);
        assertEquals(3, hero.facing);
        boolean shot = false;
        // Steps until the enemy's HP changes or 60 frames pass; a BattleCamera among the session's
        // actors counts as the shot in flight.
        for (int i = 0; i < 60 && e.currentHp == hp; i++)
        {
            step(1);
            Actor[] a = GameManager.session.actors;
            for (int k = 0; k < a.length; k++)
                shot |= a[k] instanceof BattleCamera;
        }
        Game.app.keyReleased(-5);
        assertTrue("a shot flew", shot);
        // Each shot takes 25 HP here, the same amount a 35 hit leaves after defence 10 in
        // damageLessDefenceAndStaggerThreshold.
        assertEquals("damage less defence", hp - 25, e.currentHp);
        // the third hit (75 of 300 = 25% >= 20%) staggers and knocks back
        boolean staggered = false;
        Game.app.keyPressed(-5);
        // Fires until three hits (75 HP) have landed, recording whether action 5 appears on any
        // frame.
        for (int i = 0; i < 200 && e.currentHp > hp - 75; i++)
        {
            step(1);
            staggered |= e.actionType == 5;
        }
        Game.app.keyReleased(-5);
        assertEquals(hp - 75, e.currentHp);
        assertTrue(staggered || e.actionType == 5);
        assertTrue("knocked back: " + e.posX, e.posX > 300);

        // the last round starts the reload from stock
        step(20);
        gun.reloadTime = 150;
        // One round left, so the next shot empties the magazine and starts a reload of 150 ms.
        GameHarness.setField(gun, "ammo", new Short((short) 1));
        int stock = Inventory.getStock(201);
        Game.app.keyPressed(-5);
        for (int i = 0; i < 40 && gun.getAmmo() > 0; i++)
            step(1);
        Game.app.keyReleased(-5);
        assertTrue(gun.isReloading());
        // 200 ms is longer than the 150 ms reload time, so the next frame finishes the reload.
        Thread.sleep(200);
        step(1);
        assertFalse(gun.isReloading());
        assertEquals(12, gun.getAmmo());
        // The magazine was empty, so all 12 rounds come out of stock.
        assertEquals(stock - 12, Inventory.getStock(201));

        // within 35 the melee weapon is used; the killing blow leaves a wreck that drops its table
        // (here made sure: item 101 x1), counts for the score and goes after 2 s
        short[] chances = GameData.tileGrid[GameData.indexOfShort(GameData.enemyIds, e.typeId)];
        // The shared drop table is changed in place, so the clone is copied back once the kill is
        // done.
        short[] saved = (short[]) chances.clone();
        chances[0] = 100;
        chances[1] = 0;
        chances[2] = 0;
        int points = PlayerStats.killPoints;
        // At 20 HP one melee hit kills; the enemy is placed 30 px away, inside the 35 px melee
        // reach.
        e.currentHp = 20;
        step(10);
        e.setPosition(hero.posX + 30, hero.posY);
        Game.app.keyPressed(-5);
        boolean melee = false;
        for (int i = 0; i < 100 && e.actionType != 10; i++)
        {
            step(1);
            melee |= hero.getCurrentWeapon().type == 1;
        }
        Game.app.keyReleased(-5);
        System.arraycopy(saved, 0, chances, 0, 3);
        assertTrue(melee);
        assertEquals(10, e.actionType);
        // Kill points are compared only while a challenge is running.
        assertTrue(PlayerStats.killPoints > points || !Challenge.running);
        final int ex = e.posX, ey = e.posY;
        // Waits up to 2 s for a ground item within 8 px of where the wreck fell.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                Actor[] a = GameManager.session.actors;
                for (int k = 0; k < a.length; k++)
                    if (a[k] instanceof GroundItemManager && Math.abs(a[k].posX - ex) <= 8 && Math.abs(a[k].posY - ey) <= 8)
                        return true;
                return false;
            }
        }, 2000);
        // The wreck stays in the enemy list until its 2 s pass; after the sleep, unfreezing and 30
        // frames remove it.
        assertTrue(Enemy.enemies.contains(e));
        Thread.sleep(2000);
        CheatFlags.freezeAi = false;
        step(30);
        assertFalse(Enemy.enemies.contains(e));
    }

    /** A living enemy of type 1 (300 HP, defence 10, staggered at 20% within 2 s, knockback resist 2), whole. */
    static Enemy zombie() throws Exception
    {
        // Picks the first type 1 enemy that is not in action 10 and resets its HP and stagger
        // counters, so earlier tests' hits do not carry over.
        for (int i = 0; i < Enemy.enemies.size(); i++)
        {
            Enemy e = enemy(i);
            if (e.typeId == 1 && e.actionType != 10)
            {
                e.currentHp = e.maxHp;
                GameHarness.setField(e, "staggerDamage", new Integer(0));
                GameHarness.setField(e, "staggerStartTime", new Long(0));
                e.setAction((byte) 0);
                return e;
            }
        }
        throw new AssertionError("no zombie left");
    }

    @Test
    public void damageLessDefenceAndStaggerThreshold() throws Exception
    {
        Enemy e = zombie();
        e.setPosition(300, 300);
        // Arguments are damage, source x and y, knockback and two more; a hit of 10 equals defence
        // 10 and does nothing.
        e.applyHit(10, 250, 300, 6, 0, null);
        assertEquals("no more than the defence does nothing", 300, e.currentHp);
        e.applyHit(35, 250, 300, 6, 0, null);
        e.applyHit(35, 250, 300, 6, 0, null);
        // Two hits of 35 - 10 = 25 each make 50 of 300, about 16%, below the 20% threshold.
        assertEquals(250, e.currentHp);
        assertTrue("16% does not stagger", e.actionType != 5);
        assertEquals(300, e.posX);
        e.applyHit(35, 250, 300, 6, 0, null);
        assertEquals(225, e.currentHp);
        assertEquals("25% staggers", 5, e.actionType);
        // The source at x 250 lies left of the enemy, so it is pushed right by 6 * 8 / 10 = 4.8,
        // cut to 4.
        assertEquals("knockback 6 * (10 - 2) / 10", 304, e.posX);
        e.setAction((byte) 0);
        e.applyHit(35, 250, 300, 6, 0, null);
        // Once a stagger happens, the count starts again, so 25 more (about 8%) does not stagger.
        assertTrue("the count starts again", e.actionType != 5);
        e.currentHp = e.maxHp;
    }

    @Test
    public void job9EnemyChasesAndHitsTheHero() throws Exception
    {
        Enemy e = zombie();
        e.setPosition(hero.posX + 60, hero.posY);
        e.setDirection(2);
        CheatFlags.freezeAi = false;
        boolean walked = false, attacked = false;
        int[] corner = new int[1];
        long end = System.currentTimeMillis() + 8000;
        while (hero.stats[1] == 300 && System.currentTimeMillis() < end)
        {
            Game.app.frame++;
            // Real-time loop of up to 8 s at 25 ms per frame; each frame's top-left pixel is kept
            // for the flash check.
            GameHarness.frame().getRGB(corner, 0, 1, 0, 0, 1, 1);
            walked |= e.actionType == 1;
            attacked |= e.actionType == 4;
            Thread.sleep(25);
        }
        CheatFlags.freezeAi = true;
        assertTrue("walks toward the hero in action 1", walked);
        assertTrue(attacked);
        assertTrue("hurt: " + hero.stats[1], hero.stats[1] < 300);
        assertEquals(5, hero.actionType);
        assertEquals("the screen's edge flashes", 0x9C0000, corner[0] & 0xFFFFFF);
        // 500 ms invincible: a second hit does nothing, after it one lands
        int hp = hero.stats[1];
        hero.setAction((byte) 0);
        // Within 500 ms of the last hit a new hit is ignored.
        hero.applyHit(20, e.posX, e.posY, 4, 0, null);
        assertEquals(hp, hero.stats[1]);
        Thread.sleep(520);
        // The enemy is moved away before the step so it cannot land a hit of its own before the
        // checked one.
        e.setPosition(440, 300);
        step(1);
        hero.setAction((byte) 0);
        hero.applyHit(20, e.posX, e.posY, 4, 0, null);
        assertEquals(hp - 20, hero.stats[1]);
        // a dead hero's setAction(10) heals nothing (GAPS 5, first slip)
        hero.stats[1] = 0;
        hero.setAction((byte) 10);
        assertEquals(0, hero.stats[1]);
        assertEquals(10, hero.actionType);
    }

    @Test
    public void job10MedicineByKey7AndPickup() throws Exception
    {
        int stock = Inventory.getStock(101);
        assertEquals("the shortcut is the first healing item", 101, hero.getShortcutItemId());
        GameHarness.key('7');
        assertEquals("生命充足", lastMessage());
        assertEquals(stock, Inventory.getStock(101));
        hero.stats[1] = 100;
        // From 100 HP, item 101 heals 50 and uses one item.
        GameHarness.key('7');
        assertEquals("生命 +50", lastMessage());
        assertEquals(150, hero.stats[1]);
        assertEquals(stock - 1, Inventory.getStock(101));

        // no healing item left
        int full = Inventory.getStock(104);
        // Both healing items are drained to zero, then put back after the message is checked.
        Inventory.consume(101, stock - 1);
        Inventory.consume(104, full);
        step(1);
        GameHarness.key('7');
        assertEquals("没有药物可使用", lastMessage());
        Inventory.addStock(101, stock);
        Inventory.addStock(104, full);

        // picking up a ground item
        int before = Inventory.getStock(102);
        GroundItemManager.spawn(new short[]{2, 102, 2}, hero.posX, hero.posY, false);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception
            {
                // Steps inside the wait, because with the loop stopped the pickup happens only
                // when a frame runs.
                step(1);
                return Inventory.getStock(102) == before + 2;
            }
        }, 2000);
        assertTrue(lastMessage().startsWith("获得 "));
        assertTrue(lastMessage().endsWith("x2"));
    }

    @Test
    public void itemRulesAtFullAndWhenACapRises() throws Exception
    {
        GameHarness.setField(hero, "shortcutItemId", new Integer(102));
        int tonic = Inventory.getStock(102);
        GameHarness.key('7');
        assertEquals("体力充足", lastMessage());
        assertEquals(tonic, Inventory.getStock(102));
        // 106 raises the stamina cap by 20 and leaves stamina; then the tonic works
        GameHarness.setField(hero, "shortcutItemId", new Integer(106));
        GameHarness.key('7');
        // 106 raises the stamina cap from 100 to 120 and leaves current stamina at 100.
        assertEquals(120, hero.stats[2]);
        assertEquals(100, hero.stats[3]);
        GameHarness.setField(hero, "shortcutItemId", new Integer(102));
        GameHarness.key('7');
        assertEquals(120, hero.stats[3]);
        assertEquals(tonic - 1, Inventory.getStock(102));
        // 103 raises the HP cap by 20 and fills HP to it; 104 heals fully, refused at full
        hero.stats[1] = 10;
        GameHarness.setField(hero, "shortcutItemId", new Integer(103));
        GameHarness.key('7');
        // 103 raises the HP cap from 300 to 320 and sets HP to it from 10.
        assertEquals(320, hero.stats[0]);
        assertEquals(320, hero.stats[1]);
        GameHarness.setField(hero, "shortcutItemId", new Integer(104));
        int elixir = Inventory.getStock(104);
        GameHarness.key('7');
        assertEquals("生命充足", lastMessage());
        hero.stats[1] = 30;
        GameHarness.key('7');
        assertEquals(320, hero.stats[1]);
        assertEquals(elixir - 1, Inventory.getStock(104));
        // 105: no stamina use for 30 s, so a dash costs nothing
        GameHarness.setField(hero, "shortcutItemId", new Integer(105));
        GameHarness.key('7');
        assertEquals("30秒内不消耗体力", lastMessage());
        GameHarness.key(-3);
        GameHarness.key(-3);
        assertEquals(2, hero.actionType);
        // While 105 is in effect the dash leaves stamina at 120.
        assertEquals(120, hero.stats[3]);
        // The effect is switched off and one of each item used is put back, so later tests see the
        // same stock.
        GameHarness.setField(hero, "effectActive", Boolean.FALSE);
        Inventory.addStock(105, 1);
        Inventory.addStock(104, 1);
        Inventory.addStock(103, 1);
        Inventory.addStock(106, 1);
        Inventory.addStock(102, 1);
    }

    @Test
    public void job11SwapReloadAndAutoKeys() throws Exception
    {
        // key 9 reloads the spare firearm from stock
        Firearm gun = (Firearm) hero.getNextWeapon();
        gun.reloadTime = 100;
        GameHarness.setField(gun, "ammo", new Short((short) 5));
        int stock = Inventory.getStock(201);
        GameHarness.key('9');
        assertTrue(gun.isReloading());
        Thread.sleep(120);
        step(1);
        assertEquals(12, gun.getAmmo());
        // Five rounds in the magazine, so reloading to 12 takes 7 from stock.
        assertEquals(stock - 7, Inventory.getStock(201));

        // key 1 toggles auto mode
        boolean auto = BattleState.autoMode;
        GameHarness.key('1');
        assertEquals(!auto, BattleState.autoMode);
        GameHarness.key('1');
        assertEquals(auto, BattleState.autoMode);

        // the menu key: with the gun in hand the swap animation plays, then the knife is held
        hold(-5, 1);
        assertSame(gun, hero.getCurrentWeapon());
        step(10);
        GameHarness.key(-7);
        assertTrue(((Boolean) GameHarness.field(scene, "weaponSwapOpen")).booleanValue());
        // Twelve frames are enough for the swap to end with the type 1 weapon held.
        step(12);
        assertFalse(((Boolean) GameHarness.field(scene, "weaponSwapOpen")).booleanValue());
        assertEquals(1, hero.getCurrentWeapon().type);
        // with one weapon only it says so
        Entity[] weapons = BattleState.weapons;
        BattleState.weapons = new Entity[]{hero.getCurrentWeapon()};
        GameHarness.key(-7);
        // The weapon list is put back at once; the message was already recorded by the key press.
        BattleState.weapons = weapons;
        assertEquals("没有其他可用武器", lastMessage());
        hero.setNextWeapon(gun);
    }

    @Test
    public void reloadFillsTheMagazineAtMostFromStock() throws Exception
    {
        Firearm gun = (Firearm) hero.getNextWeapon();
        int stock = Inventory.getStock(201);
        gun.reloadTime = 50;
        // Leaves 5 in stock, so the reload from 2 can reach only 7.
        Inventory.consume(201, stock - 5);
        GameHarness.setField(gun, "ammo", new Short((short) 2));
        gun.startReload();
        Thread.sleep(60);
        gun.update();
        assertEquals("7 rounds in all fill 7 of 12", 7, gun.getAmmo());
        assertEquals(0, Inventory.getStock(201));
        gun.startReload();
        assertFalse("nothing to load from", gun.isReloading());
        Inventory.addStock(201, stock - 5);
        gun.startReload();
        Thread.sleep(60);
        gun.update();
        assertEquals(12, gun.getAmmo());
        // Stock was 5, then 0, then S - 5 after the add; the second reload from 7 takes 5 more,
        // giving S - 10.
        assertEquals("the 2 first loaded went back to stock", stock - 10, Inventory.getStock(201));
    }

    @Test
    public void dropPlacementFallsBackAfterTenTries() throws Exception
    {
        // every point within 8 of (-50, -50) lies off the map: after 10 tries the drop goes there
        new GroundItemPlacer(new short[]{1, 10}, -50, -50, true).execute();
        // near (300, 300) a free point within 8 is found
        new GroundItemPlacer(new short[]{1, 10}, 300, 300, true).execute();
        boolean fallback = false, near = false;
        Actor[] a = GameManager.session.actors;
        for (int k = 0; k < a.length; k++)
        {
            if (!(a[k] instanceof GroundItemManager))
                continue;
            fallback |= a[k].posX == -50 && a[k].posY == -50;
            near |= Math.abs(a[k].posX - 300) <= 8 && Math.abs(a[k].posY - 300) <= 8;
            // Each ground item is taken out of the session so later tests start without these
            // drops.
            GameManager.session.spawnActive(a[k]);
        }
        assertTrue(fallback);
        assertTrue(near);
    }

    @Test
    public void aFailingTaskLeavesTheQueueRunning() throws Exception
    {
        final boolean[] ran = new boolean[1];
        // The first task throws; the queue must still run the second one within 5 s.
        TaskQueue.add(new Task() {
            public void execute() { throw new IllegalStateException("task"); }
        });
        TaskQueue.add(new Task() {
            public void execute() { ran[0] = true; }
        });
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() { return ran[0]; }
        }, 5000);
    }
}
