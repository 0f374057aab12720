/*
 * Top-level state machine for the game screen: render(Graphics) both advances and draws whichever
 * phase is current, and key input is routed by the same state. In state 1 the loading screen runs;
 * the update hook then has the scene screen load from it, and the render hook resets the loading
 * task and moves to state 2. State 2 draws the menu until the loading task finishes, after which
 * state 3 begins with subState 0. Inside state 3, subState selects play, an open panel, the death
 * view or the ability screen; setPanel saves the previous subState and fire restores it. Static
 * fields hold session-wide flags and a scene countdown that other classes read and reset.
 */
import javax.microedition.lcdui.Graphics;

public final class GameManager implements GameCallback, GameEventSink
{

    /**
     * Each branch updates or refreshes before it draws, so game logic advances once per call to
     * this method.
     */
    public final void render(Graphics g)
    {
        if (state == 1)
        {
            loadingScreen.paint(g);
        } else
        if (state == 2)
        {
            menu.update();
            menu.draw(g);
            loadingUi.draw(g);
            // Once the loading task reports done, the next call runs play in state 3 with subState
            // 0.
            if (loadingUi.isFinished())
            {
                state = 3;
                subState = 0;
            }
        } else
        if (state == 3)
        {
            if (subState == 0)
            {
                menu.update();
                world.refresh();
                BattleState.hero.handleInput();
                menu.draw(g);
            } else
            if (subState == 1)
            {
                // While a panel is open only the panel is drawn, but the world keeps refreshing;
                // the hero gets no handleInput call.
                panel.paint(g);
                world.refresh();
            } else
            if (subState == 4)
            {
                menu.update();
                world.refresh();
                menu.drawDeath(g);
            } else
            if (subState == 7)
            {
                menu.update();
                world.refresh();
                menu.draw(g);
                Ability.draw(g);
            }
            // blackout paints over whatever the subState drew and presents that black frame
            // straight away.
            if (blackout)
            {
                g.setColor(0);
                g.fillRect(0, 0, Game.app.screenWidth, Game.app.screenHeight);
                Game.app.present();
            }
        }
        // Set by requestClear; it runs after every state's drawing, whitens the screen once, then
        // resets.
        if (needsClear)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, Game.app.screenWidth, Game.app.screenHeight);
            needsClear = false;
        }
    }

    /**
     * Keys count only in state 3. A cutscene gets the key first. Otherwise the key goes on only
     * when canOpenMenu allows it or the death view is up, so the death menu still answers when
     * other input is blocked.
     */
    public final void onKeyInput(int key)
    {
        if (state == 3)
        {
            if (SceneScreen.handleCutsceneKey(key))
                return;
            if (canOpenMenu() || subState == 4)
                onKeyPressed(key);
        }
    }

    /**
     * Dispatches a game key by subState. In play (0), keys become hero actions, each gated by a
     * BattleState permission flag; the other subStates hand the key to their own screen.
     */
    public final void onKeyPressed(int key)
    {
        if (subState == 0)
        {
            // keyOk goes through switchMode(3), which opens a MainScreen panel and so moves to
            // subState 1.
            if (key == KeyCodes.keyOk)
            {
                if (BattleState.canOpenMainMenu)
                    switchMode((byte)3);
            } else
            {
                if (key == 8)
                    return;
                // 1, 2, 5 and 6 are the values of Canvas UP, LEFT, RIGHT and DOWN. 8, the value of
                // Canvas FIRE, was already dropped above.
                if (key == 6 || key == 1 || key == 2 || key == 5)
                {
                    BattleState.hero.moveInDirection(key);
                } else
                if (key == KeyCodes.keyMenu)
                {
                    if (BattleState.canSwapWeapon)
                        menu.startWeaponSwap();
                } else
                if (key == 49)
                {
                    if (BattleState.canToggleAuto)
                        BattleState.autoMode = !BattleState.autoMode;
                } else
                if (key == 51)
                    return;
                else
                if (key == 55)
                {
                    // use the currently selected medicine item
                    if (BattleState.canUseMedicine)
                    {
                        // Both stock checks read the same shortcut id, so the inner block is
                        // skipped only when that id is 0 or less. In that case message stays null
                        // when it reaches addMessage and nothing is consumed.
                        if (Inventory.getStock(BattleState.hero.getShortcutItemId()) > 0)
                        {
                            int currentItemId = BattleState.hero.getShortcutItemId();
                            String message = null;
                            boolean consumed = true;
                            int targetIndex;
                            if (currentItemId > 0 && Inventory.getStock(currentItemId) > 0)
                            {
                                // The id is mapped to its row in the parallel GameData item
                                // tables. Type 1 items restore a value; type 2 items raise a cap.
                                targetIndex = GameData.indexOfShort(GameData.itemIds, currentItemId);
                                if (GameData.itemTypes[targetIndex] == 1)
                                {
                                    if (GameData.itemEffects[targetIndex][0] == 1)
                                    {
                                        // stats[0] acts as the cap for stats[1]. When stats[1] is
                                        // already at the cap, consumed turns false, so the item is
                                        // kept but a message is still shown. Example: an effect
                                        // row of {1, 50} below the cap calls healHp(50) and shows
                                        // the +50 message.
                                        if (BattleState.hero.stats[1] < BattleState.hero.stats[0])
                                        {
                                            BattleState.hero.healHp(GameData.itemEffects[targetIndex][1]);
                                            message = (new StringBuffer()).append("\u751F\u547D +").append(GameData.itemEffects[targetIndex][1]).toString();
                                        } else
                                        {
                                            consumed = false;
                                            message = "\u751F\u547D\u5145\u8DB3";
                                        }
                                    } else
                                    if (GameData.itemEffects[targetIndex][0] == 2)
                                    {
                                        if (BattleState.hero.stats[1] < BattleState.hero.stats[0])
                                        {
                                            // Effect 2 heals by the whole cap value rather than by
                                            // the row's amount.
                                            BattleState.hero.healHp(BattleState.hero.stats[0]);
                                            message = "\u751F\u547D\u8865\u6EE1";
                                        } else
                                        {
                                            consumed = false;
                                            message = "\u751F\u547D\u5145\u8DB3";
                                        }
                                    } else
                                    if (GameData.itemEffects[targetIndex][0] == 3)
                                    {
                                        // stats[2] is the cap checked for stats[3]. Effects 4 and
                                        // 5 below have no cap check, so they always consume.
                                        if (BattleState.hero.stats[3] < BattleState.hero.stats[2])
                                        {
                                            BattleState.hero.addPower(GameData.itemEffects[targetIndex][1]);
                                            message = (new StringBuffer()).append("\u4F53\u529B +").append(GameData.itemEffects[targetIndex][1]).toString();
                                        } else
                                        {
                                            consumed = false;
                                            message = "\u4F53\u529B\u5145\u8DB3";
                                        }
                                    } else
                                    if (GameData.itemEffects[targetIndex][0] == 4)
                                    {
                                        // The row's second value is passed to startEffect and also
                                        // printed as the number of seconds.
                                        BattleState.hero.startEffect(GameData.itemEffects[targetIndex][1]);
                                        message = (new StringBuffer()).append(GameData.itemEffects[targetIndex][1]).append("\u79D2\u5185\u4E0D\u6D88\u8017\u4F53\u529B").toString();
                                    } else
                                    if (GameData.itemEffects[targetIndex][0] == 5)
                                    {
                                        BattleState.hero.resetIdle();
                                        message = "\u89E3\u6BD2";
                                    }
                                } else
                                if (GameData.itemTypes[targetIndex] == 2)
                                {
                                    if (GameData.itemEffects[targetIndex][0] == 1)
                                    {
                                        // Raising the cap also refills stats[1] to the new cap.
                                        // Example: a cap of 100 and an item value of 20 gives
                                        // 120/120.
                                        BattleState.hero.stats[0] += GameData.itemEffects[targetIndex][1];
                                        BattleState.hero.stats[1] = BattleState.hero.stats[0];
                                        message = (new StringBuffer()).append("\u751F\u547D\u4E0A\u9650 +").append(GameData.itemEffects[targetIndex][1]).toString();
                                    } else
                                    if (GameData.itemEffects[targetIndex][0] == 2)
                                    {
                                        // Only the cap stats[2] rises; stats[3] is left as it was.
                                        BattleState.hero.stats[2] += GameData.itemEffects[targetIndex][1];
                                        message = (new StringBuffer()).append("\u4F53\u529B\u4E0A\u9650 +").append(GameData.itemEffects[targetIndex][1]).toString();
                                    }
                                }
                                // Exactly one unit is spent, and only if no full-value check
                                // refused the item.
                                if (consumed)
                                    Inventory.consume(currentItemId, 1);
                            }
                            menu.addMessage(message, 1);
                        } else
                        {
                            // This branch is reached when the shortcut item has no stock.
                            menu.addMessage("\u6CA1\u6709\u836F\u7269\u53EF\u4F7F\u7528", 1);
                        }
                    }
                } else
                if (key == 57)
                {
                    // Cycles to the next weapon under the same permission flag as the menu-key
                    // weapon swap.
                    if (BattleState.canSwapWeapon)
                        BattleState.hero.useNextWeapon();
                } else
                if (key == 48)
                {
                    // Jumps to the next scene, but only in debug mode.
                    if (DebugFlags.debugMode)
                        menu.nextScene();
                } else
                {
                    if (key == 35 && DebugFlags.debugMode)
                        return;
                }
            }
        } else
        if (subState == 1)
            panel.onKey(key);
        else
        if (subState == 4)
            menu.deathKeyPressed(key);
        else
        if (subState == 7)
            Ability.onKey(key);
        else
            return;
    }

    // called back by the active panel when it closes
    public final void fire()
    {
        // Restores the subState that setPanel saved. StatusBar.releaseImages drops the icon cache
        // and animation layer 2, and busy is cleared.
        subState = savedSubState;
        panel = null;
        StatusBar.releaseImages();
        busy = false;
    }

    public GameManager()
    {
        // The scene screen is given this manager as its owner, and EventSystem's record of cleared
        // scenes is reset.
        menu = new SceneScreen(this);
        loadingUi = new LoadingTask();
        EventSystem.clearedScenes = null;
    }

    public final void startLoading()
    {
        // Passes this manager to the loading screen with mode 1, then switches render into state
        // 1.
        loadingScreen = new LoadingScreen(this, (byte)1);
        loadingScreen.start();
        state = 1;
    }

    public final void update()
    {
        // Must run while loadingScreen is still set: the render hook nulls it, so a later call
        // would pass null.
        menu.load(loadingScreen);
    }

    public final void render()
    {
        // Ends loading: the loading task is rewound for state 2, and the finished loading screen
        // is dropped.
        loadingUi.reset();
        state = 2;
        loadingScreen = null;
    }

    public final void switchMode(byte newMode)
    {
        // Only modes 3 and 4 open a panel; any other value is ignored.
        if (newMode == 3)
            setPanel(new MainScreen());
        else
        if (newMode == 4)
            setPanel(new EncounterScreen());
    }

    public final void setPanel(StatusBar newPanel)
    {
        panel = newPanel;
        panel.setCallback(this);
        // The current subState is saved before switching to 1 so that fire can return to it.
        savedSubState = subState;
        subState = 1;
    }

    /**
     * Returns false while a message box shows, or while the world is locked with none of paused,
     * pendingReset, the countdown or busy set; every other combination returns true. Example: a
     * locked world during a countdown still lets keys through.
     */
    public static boolean canOpenMenu()
    {
        if ((Game.app.manager.world.locked && !paused && !pendingReset && !sceneTimerActive && !busy || MessageBox.isShowing()))
            return false;
        else
            return true;
    }

    public static boolean isOverworld()
    {
        // Reads the app's current manager, so it is true only in play (state 3, subState 0).
        if (Game.app.manager.state == 3 && Game.app.manager.subState == 0)
            return true;
        else
            return false;
    }

    /**
     * Records the start in milliseconds and the length in seconds, truncated to a short.
     * drawCountdown both shows the countdown and expires it.
     */
    public static void startCountdown(int durationSeconds)
    {
        sceneDuration = (short)durationSeconds;
        sceneStartTime = System.currentTimeMillis();
        sceneTimerActive = true;
    }

    public static void drawCountdown(Graphics g)
    {
        if (sceneTimerActive)
        {
            // The value shown is the duration minus the whole seconds elapsed. Example: 10 s with
            // 3.5 s elapsed shows 7.
            String text = (new StringBuffer()).append(sceneDuration - (System.currentTimeMillis() - sceneStartTime) / 1000L).append("\u79D2\u540E\u79BB\u5F00\u573A\u666F").toString();
            AnimationLoader.drawOutlinedText(g, text, Game.app.screenWidth / 2, Game.app.screenHeight / 2, 0xffffff, 0xc01f1f, 33);
            // Expiry is checked only here, so the countdown ends only while something draws it.
            // Once more than duration × 1000 ms have passed, the world is set to stage 0 and the
            // timer fields are cleared.
            if (System.currentTimeMillis() - sceneStartTime > sceneDuration * 1000)
            {
                Game.app.manager.world.setStage(0);
                sceneStartTime = 0L;
                sceneDuration = 0;
                sceneTimerActive = false;
            }
        }
    }

    public static void resetFlags()
    {
        paused = false;
        modeId = 0;
        currentRoute = null;
        subMode = 0;
    }

    public static void resetAll()
    {
        // Beyond resetFlags, a pending reset also clears any bonus stack and returns the hero to
        // idle. The countdown and busy are cleared in every case.
        resetFlags();
        if (pendingReset)
        {
            if (bonusStack > 0)
            {
                // The three bonus fields are cleared together, and only when a stack exists.
                bonusStack = 0;
                bonusTimer = 0L;
                bonusValue = 0;
            }
            BattleState.hero.resetToIdle();
            pendingReset = false;
        }
        sceneTimerActive = false;
        sceneStartTime = 0L;
        sceneDuration = 0;
        busy = false;
    }

    public static BattleActor findUnitById(int unitId)
    {
        // Linear scan for a type-1 actor with the given id. Null entries are skipped, and null is
        // returned when there is no session, no actor array or no match.
        for (int i = 0; session != null && session.actors != null && i < session.actors.length; i++)
        {
            Actor actor;
            if ((actor = session.actors[i]) != null && actor.type == 1 && actor.id == unitId)
                return (BattleActor)actor;
        }

        return null;
    }

    public static void printParty()
    {
        // Prints the party size (0 when party is null), then one line for each null member.
        System.out.println((new StringBuffer()).append("\u5F53\u524D\u961F\u4F0D\u4EBA\u6570\uFF1A").append(BattleState.party == null ? 0 : BattleState.party.length).toString());
        for (int i = 0; BattleState.party != null && i < BattleState.party.length; i++)
            if (BattleState.party[i] == null)
                System.out.println("\u6570\u636E\u5F02\u5E38\uff0C\u961F\u4F0D\u4E2D\u6709\u7A7A\u4EBA\u7269");

    }

    public static void exitScene()
    {
        // Teardown order: scene screen, StatusBar images, battle state, the four cheat flags,
        // animation cache, then the session and the app's manager reference. Because the manager
        // is then null, a second call does nothing.
        if (Game.app.manager != null)
        {
            SceneScreen.leaveScene();
            StatusBar.releaseImages();
            BattleState.clearBattle();
            CheatFlags.noDamage = false;
            CheatFlags.infiniteAmmo = false;
            CheatFlags.infiniteMoney = false;
            CheatFlags.allUnlocked = false;
            AnimationLoader.clearCache();
            session = null;
            Game.app.manager = null;
        }
    }

    public static void requestClear()
    {
        // Consumed by the next render(Graphics) call, whatever the state.
        needsClear = true;
    }

    /**
     * 原地复活, the one command the death menu sends: the hero stands up where he fell with full HP
     * and stamina, the death view is cleared and play resumes.
     */
    public final void execute(Command command)
    {
        // Any other command type is ignored; a revive returns straight from the death view to play
        // (subState 0).
        if (command.type == Command.REVIVE)
        {
            BattleState.hero.resetToIdle();
            menu.clearDeath();
            subState = 0;
        }
    }

    // The subtitle Notices holds, on a dark band across the lower third until its time is up.
    public static void drawSubtitles(Graphics g)
    {
        if (Notices.text != null)
        {
            // Expiry is checked before drawing, so the first call at or after endTime clears
            // Notices and draws nothing.
            if (System.currentTimeMillis() >= Notices.endTime)
            {
                Notices.clear();
                return;
            }
            // The band starts two thirds down and is lineHeight + 4 tall, with the text 2 px
            // inside it. On a 320-high screen the band starts at y = 213.
            int y = Game.app.screenHeight * 2 / 3;
            AnimationLoader.fillAlphaRect(g, 0, y, Game.app.screenWidth, Config.lineHeight + 4, 0x000000, 60);
            AnimationLoader.drawOutlinedText(g, Notices.text, Game.app.screenWidth / 2, y + 2, 0xffffff, 0x000000, 17);
        }
    }

    /**
     * 1 is the loading screen, 2 is the menu while the loading task runs, and 3 is in-scene.
     */
    public byte state;
    /**
     * Used only in state 3: 0 play, 1 panel, 4 death view, 7 ability screen. Any other value draws
     * nothing and ignores keys.
     */
    public byte subState;
    public EventSystem world;
    public SceneScreen menu;
    private LoadingScreen loadingScreen;
    private LoadingTask loadingUi;
    private StatusBar panel;
    public static SessionState session;
    /**
     * Written by setPanel and restored by fire.
     */
    public byte savedSubState;
    public boolean blackout;
    public static boolean paused;
    public static boolean pendingReset;
    /**
     * True from startCountdown until drawCountdown expires it or resetAll clears it.
     */
    private static boolean sceneTimerActive;
    /**
     * When true, a locked world still lets keys through canOpenMenu; fire and resetAll clear it.
     */
    public static boolean busy;
    public static byte modeId;
    public static Enemy currentRoute;
    public static byte subMode;
    /**
     * Start time in milliseconds; sceneDuration below is in seconds.
     */
    public static long sceneStartTime;
    public static short sceneDuration;
    /**
     * The bonus fields are cleared together by resetAll when a reset is pending.
     */
    public static byte bonusStack;
    public static long bonusTimer;
    public static short bonusValue;
    private static boolean needsClear;
    // read by the death view; the revive in execute completes at once, so it stays false
    public static boolean reviving;
    // commands EventSystem.run runs once when the scene countdown ends
    public static String[][] countdownAction;
    // setting clearHint: an exit shut by EventSystem.enemiesRemaining says 先消灭场景里的全部敌人！
    public static boolean clearHintEnabled;
}
