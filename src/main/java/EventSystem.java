/**
 * The scene's event scripts: /bin/s<N>e.txt, or Arena.eventScript() for scene 15. Between "events:"
 * and "eventsEnd" every row is tab-separated. A row
 *     event  id  bounds  flags  doneFlag  lock
 * starts an event: bounds is x,y,w,h (runs when the hero's foot box enters it), 0 (runs on entry)
 * or -1 (runs only as a countdown's action); flags is a list of BattleState.taskFlags of which one
 * must be set (0: none needed); doneFlag is set when the event ends and keeps it from running again
 * (0: it runs once each visit); lock 1 keeps the menu, the keys and the enemy AI still while it
 * runs, unless a script battle, a trial, the countdown or a panel lets them go. The rows under it
 * are its commands, one row each, run in turn; a command that waits holds the rest until what it
 * waits for is done. Actor id 0 is the hero.
 */
public final class EventSystem
{

    static final class Event
    {
        short id;
        short[] bounds;
        short[] requiredFlags;
        short doneFlag;
        boolean lock;
        boolean onEntry;
        boolean manual;
        boolean done;
        String[][] commands;
    }

    /**
     * Each frame (GameManager.render): when no event runs, the first event that may run and whose bounds
     * the hero is in starts. Then the running event's commands run until one waits or all are done.
     */
    public final void refresh()
    {
        enemiesRemaining = clearRequired && Enemy.anyActive();
        if (clearRequired && !enemiesRemaining && !Config.contains(clearedScenes, Game.app.manager.menu.getSceneId()))
            clearedScenes = Config.append(clearedScenes, Game.app.manager.menu.getSceneId());
        if (stage == 0)
        {
            if (Game.app.manager.subState != 0 || MessageBox.isShowing())
                return;
            short[] heroBox = BattleState.hero.getActionRect(1);
            for (int i = 0; events != null && i < events.length; i++)
            {
                Event e = events[i];
                if (e.done || e.manual)
                    continue;
                if (e.doneFlag > 0 && Config.contains(BattleState.taskFlags, e.doneFlag))
                    continue;
                if (e.requiredFlags != null && !Config.containsAny(BattleState.taskFlags, e.requiredFlags))
                    continue;
                if (e.onEntry || heroBox != null && AnimationLoader.overlaps(heroBox, e.bounds))
                {
                    running = e;
                    next = 0;
                    waitKind = 0;
                    locked = e.lock;
                    stage = 1;
                    break;
                }
            }
        }
        // a running event holds still while the hero lies dead in the death view
        while (stage == 1 && Game.app.manager.subState != 4 && !isWaiting())
        {
            if (next >= running.commands.length)
                setStage(0);
            else
            {
                execute(running.commands[next++]);
            }
        }
    }

    private boolean isWaiting()
    {
        if (waitKind == WAIT_TIME && System.currentTimeMillis() >= waitUntil
                || waitKind == WAIT_CAMERA && Game.app.manager.menu.isCameraSettled()
                || waitKind == WAIT_PANEL && !GameManager.busy
                || waitKind == WAIT_BATTLE && !GameManager.paused
                || waitKind == WAIT_CLEAR && !Enemy.anyActive())
            waitKind = 0;
        return waitKind != 0;
    }

    /**
     * What the scripted actions report when they end: 2 when a move, a skill or an effect is done, 0
     * when the camera has arrived, the cutscene's keys were pressed, the countdown ended or the hero
     * revived. It releases a command waiting for that value.
     */
    public final void setMode(int mode)
    {
        if (waitKind == WAIT_MODE && waitMode == mode)
            waitKind = 0;
    }

    /**
     * Stage 1 while an event runs. Stage 0 ends the running event where it is (it counts as done and
     * sets its doneFlag) and lets the lock go.
     */
    public final void setStage(int newStage)
    {
        stage = (byte) newStage;
        if (newStage == 0)
        {
            if (running != null)
            {
                running.done = true;
                if (running.doneFlag > 0)
                    BattleState.taskFlags = Config.append(BattleState.taskFlags, running.doneFlag);
            }
            running = null;
            waitKind = 0;
            locked = false;
        }
    }

    /**
     * Runs the commands at once, one after another, without waiting (the countdown's action).
     */
    public static void run(String[][] commands)
    {
        for (int i = 0; commands != null && i < commands.length; i++)
            Game.app.manager.world.execute(commands[i]);
    }

    /**
     * True when every scene listed has been cleared of its enemies in this challenge (no list: true).
     */
    public static boolean checkScenes(short[] sceneIds)
    {
        for (int i = 0; sceneIds != null && i < sceneIds.length; i++)
            if (!Config.contains(clearedScenes, sceneIds[i]))
                return false;
        return true;
    }

    /**
     * True while the running event still has commands to run (a script battle of mode 1 lasts as
     * long as this, and the enemies).
     */
    public static boolean isAvailable()
    {
        EventSystem world = Game.app.manager.world;
        return world != null && world.stage == 1 && world.next < world.running.commands.length;
    }

    /**
     * Event settings of /data/gameSet.txt, read while the title loads: clearHint (the exit message
     * 先消灭场景里的全部敌人！).
     */
    public static void loadEvents()
    {
        GameManager.clearHintEnabled = Config.getBoolean(GameData.settings, "clearHint");
    }

    public final void load(String text)
    {
        String[][] rows = Config.parseTable(text, "events:", "eventsEnd", null, "\t");
        Event e = null;
        for (int i = 0; i < rows.length; i++)
        {
            String[] row = rows[i];
            if (row.length == 0 || row[0] == null || row[0].length() == 0)
                continue;
            if (row[0].equals("event"))
            {
                e = new Event();
                e.id = (short) arg(row, 1);
                e.bounds = new short[4];
                if (str(row, 2) != null && str(row, 2).indexOf(',') > 0)
                    e.bounds = Config.splitShorts(row[2], ",");
                else
                if (arg(row, 2) == -1)
                    e.manual = true;
                else
                    e.onEntry = true;
                if (!"0".equals(str(row, 3)))
                    e.requiredFlags = Config.splitShorts(row[3], ",");
                e.doneFlag = (short) arg(row, 4);
                e.lock = arg(row, 5) == 1;
                e.commands = new String[0][];
                events = append(events, e);
            } else
            if (e != null)
            {
                String[][] grown = new String[e.commands.length + 1][];
                System.arraycopy(e.commands, 0, grown, 0, e.commands.length);
                grown[e.commands.length] = row;
                e.commands = grown;
            }
        }
    }

    /**
     * One script command. Those that wait set what they wait for.
     */
    final void execute(String[] c)
    {
        String name = c[0];
        GameManager manager = Game.app.manager;
        SceneScreen scene = manager.menu;
        if (name.equals("msg"))                 // msg text type
            scene.addMessage(str(c, 1), arg(c, 2));
        else
        if (name.equals("say"))                 // say text ms: a subtitle
            Notices.show(str(c, 1), arg(c, 2));
        else
        if (name.equals("hint"))                // hint text ms: a key hint under the score
            InputHints.show(str(c, 1), arg(c, 2));
        else
        if (name.equals("wait"))                // wait ms
        {
            waitUntil = System.currentTimeMillis() + arg(c, 1);
            waitKind = WAIT_TIME;
        } else
        if (name.equals("move"))                // move id direction distance resetAfter
        {
            actor(arg(c, 1)).moveStep(arg(c, 2), arg(c, 3), arg(c, 4));
            waitFor(2);
        } else
        if (name.equals("moveTo"))              // moveTo id mode x y facing party resetAfter
        {
            actor(arg(c, 1)).startMoveTo(arg(c, 2), arg(c, 3), arg(c, 4), arg(c, 5), (byte) arg(c, 6), arg(c, 7));
            waitFor(2);
        } else
        if (name.equals("skill"))               // skill id index repeat nextIndex
        {
            actor(arg(c, 1)).startSkill(arg(c, 2), arg(c, 3), arg(c, 4), true);
            waitFor(2);
        } else
        if (name.equals("act"))                 // act id index
            actor(arg(c, 1)).resumeAction(arg(c, 2));
        else
        if (name.equals("focus"))               // focus x y speed
        {
            SceneScreen.focusOnPoint(arg(c, 1), arg(c, 2), arg(c, 3), true);
            waitFor(0);
        } else
        if (name.equals("follow"))              // follow id speed
        {
            SceneScreen.focusOnActor(actor(arg(c, 1)), arg(c, 2), true);
            waitFor(0);
        } else
        if (name.equals("camera"))              // camera: back on the hero
        {
            SceneScreen.resetCamera(false);
            waitKind = WAIT_CAMERA;
        } else
        if (name.equals("effect"))              // effect path x y mirror repeat
        {
            SceneScreen.playEffect(str(c, 1), arg(c, 2), arg(c, 3), (byte) arg(c, 4), (byte) arg(c, 5));
            waitFor(2);
        } else
        if (name.equals("cutscene"))            // cutscene path x y keys
        {
            short[] keys = Config.splitShorts(c[4], ",");
            int[] sequence = new int[keys.length];
            for (int i = 0; i < keys.length; i++)
                sequence[i] = keys[i];
            SceneScreen.startCutscene(str(c, 1), arg(c, 2), arg(c, 3), sequence);
            waitFor(0);
        } else
        if (name.equals("shake"))               // shake mode pattern
            SceneScreen.shake((byte) arg(c, 1), Config.splitInts(c[2], ","));
        else
        if (name.equals("quake"))
            SceneScreen.startContinuousShake();
        else
        if (name.equals("calm"))
            SceneScreen.stopShake();
        else
        if (name.equals("countdown"))           // countdown seconds actionEventId
        {
            GameManager.countdownAction = null;
            for (int i = 0; events != null && i < events.length; i++)
                if (events[i].id == arg(c, 2))
                    GameManager.countdownAction = events[i].commands;
            GameManager.startCountdown(arg(c, 1));
        } else
        if (name.equals("reset"))
            GameManager.resetAll();
        else
        if (name.equals("panel"))               // panel mode: opens it and waits for it to close
        {
            GameManager.busy = true;
            manager.switchMode((byte) arg(c, 1));
            waitKind = WAIT_PANEL;
        } else
        if (name.equals("ability"))             // ability title text: subState 7 until a key
        {
            Ability.title = str(c, 1);
            Ability.text = str(c, 2);
            GameManager.busy = true;
            manager.subState = 7;
            waitKind = WAIT_PANEL;
        } else
        if (name.equals("white"))
            GameManager.requestClear();
        else
        if (name.equals("black"))               // black 1|0
            manager.blackout = arg(c, 1) == 1;
        else
        if (name.equals("battle"))              // battle mode id percent
        {
            GameManager.paused = true;
            GameManager.modeId = (byte) arg(c, 1);
            GameManager.currentRoute = arg(c, 2) > 0 ? (Enemy) actor(arg(c, 2)) : null;
            GameManager.subMode = (byte) arg(c, 3);
        } else
        if (name.equals("waitBattle"))
            waitKind = WAIT_BATTLE;
        else
        if (name.equals("waitClear"))
            waitKind = WAIT_CLEAR;
        else
        if (name.equals("trial"))               // the hero is restored when reset ends it
            GameManager.pendingReset = true;
        else
        if (name.equals("clear"))               // clear 1|0: exits shut while enemies remain
            clearRequired = arg(c, 1) == 1;
        else
        if (name.equals("spawn"))               // spawn id type x y facing
        {
            Enemy enemy = new Enemy(arg(c, 2), arg(c, 3), arg(c, 4), arg(c, 5), 0);
            if (arg(c, 1) > 0)
                enemy.id = (short) arg(c, 1);
            Enemy.addEnemy(enemy);
        } else
        if (name.equals("guard"))               // guard id minRange x,y,w,h
        {
            Enemy enemy = (Enemy) actor(arg(c, 1));
            enemy.setMinRange(arg(c, 2));
            enemy.setGuardArea("0".equals(c[3]) ? null : Config.splitShorts(c[3], ","));
        } else
        if (name.equals("npc"))                 // npc id type x y facing
        {
            Enemy npc = new Enemy(arg(c, 2), arg(c, 3), arg(c, 4), arg(c, 5), 0);
            npc.id = (short) arg(c, 1);
            npc.camp = BattleActor.SIDE_NEUTRAL;
            npc.hittable = false;
            NpcManager.add(npc);
        } else
        if (name.equals("talk"))                // talk id text ms: a bubble over an npc
            NpcManager.talk(arg(c, 1), str(c, 2), arg(c, 3));
        else
        if (name.equals("invincible"))          // invincible ms
            BattleState.hero.startInvincible(arg(c, 1));
        else
        if (name.equals("stamina"))             // stamina seconds: no stamina use
            BattleState.hero.startEffect(arg(c, 1));
        else
        if (name.equals("idle"))
            BattleState.hero.resetIdle();
        else
        if (name.equals("stock"))               // stock type shopId value
            ShopPanel.setStock((byte) arg(c, 1), (byte) arg(c, 2), (byte) arg(c, 3));
        else
        if (name.equals("drop"))                // drop item,fields x y
            new GroundItemPlacer(Config.splitShorts(c[1], ","), arg(c, 2), arg(c, 3), true).execute();
        else
        if (name.equals("mission"))             // mission x,y,w,h: a place to go
            Missions.add(Config.splitShorts(c[1], ","));
        else
            System.out.println("未知脚本命令：" + name);
    }

    private void waitFor(int mode)
    {
        waitMode = (byte) mode;
        waitKind = WAIT_MODE;
    }

    private static BattleActor actor(int id)
    {
        if (id == 0)
            return BattleState.hero;
        return GameManager.findUnitById(id);
    }

    private static String str(String[] row, int i)
    {
        return i < row.length ? row[i] : null;
    }

    private static int arg(String[] row, int i)
    {
        return Config.parseInt(str(row, i));
    }

    private static Event[] append(Event[] list, Event e)
    {
        Event[] grown = new Event[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, grown, 0, list.length);
        grown[grown.length - 1] = e;
        return grown;
    }

    private static final byte WAIT_MODE = 1;
    private static final byte WAIT_TIME = 2;
    private static final byte WAIT_CAMERA = 3;
    private static final byte WAIT_PANEL = 4;
    private static final byte WAIT_BATTLE = 5;
    private static final byte WAIT_CLEAR = 6;

    Event[] events;
    public boolean locked;
    public boolean enemiesRemaining;
    private boolean clearRequired;
    private byte stage;
    private Event running;
    private int next;
    private byte waitKind;
    private byte waitMode;
    private long waitUntil;
    // scenes cleared of their enemies in this challenge, for checkScenes
    static short[] clearedScenes;
}
