/*
 * Drives the title screen through a state machine: 0 while a LoadingScreen runs, 1 for a blinking
 * press-any-key prompt, 2 for the six-entry menu, and 4 while a help, about or ranking sub-screen
 * has the display. startLoading enters state 0, update loads settings and data tables into
 * GameData once and then builds the menu, and render moves to state 1. paint and keyPressed branch
 * on the same state, and in state 4 both pick the sub-screen by the menu's selected label. fire
 * returns from a sub-screen to the menu, and onMessage receives the ranking download started from
 * the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Serves as the callback for its loading screen, its sub-screens and the ranking request, each of
 * which is handed this instance.
 */
public final class MainMenuScreen
        implements GameCallback,
        MessageListener, GameEventSink {

    private void initMenu() {
        background = AnimationLoader.loadImage((Image) null, "/sys/menu_fm.png", -1, true);
        textX = Game.app.screenWidth / 2;
        // textY sits two line heights above the bottom, so a 320-pixel screen with 20-pixel lines
        // gives 280; the prompt bar and the menu share this row.
        textY = Game.app.screenHeight - Config.lineHeight - Config.lineHeight;

        // The menu row is five item widths wide and centered: a 240-pixel screen with 40-pixel
        // items gives width 200 starting at x 20.
        int w = Config.itemWidth * 5;
        menu = new ItemGrid(
                (byte) 0,
                (Game.app.screenWidth - w) / 2,
                Game.app.screenHeight - Config.lineHeight - Config.lineHeight,
                w, Config.lineHeight,
                0,
                Config.lineHeight,
                17);

        // paint and keyPressed compare the selection against these exact strings, so a label
        // changed here must also be changed there; the MoreGames entry is compared through the
        // same field.
        String[] items = new String[]{
            "开始游戏", "挑战排行", "游戏帮助", "关于我们", MoreGames.label, "退出游戏"
        };
        menu.setItems(items);
    }

    public final void paint(Graphics g) {
        if (state == 0) {
            loadingScreen.paint(g);
            return;
        }

        // Anchor 3 is HCENTER|VCENTER, so the background is centered; it is drawn in every state
        // but 0.
        g.drawImage(background, Game.app.screenWidth / 2, Game.app.screenHeight / 2, 3);

        if (state == 1) {
            // A blinkTime of 0 marks the first prompt frame, so the text starts visible and blink
            // timing begins there.
            if (blinkTime == 0L) {
                cursorVisible = true;
                blinkTime = System.currentTimeMillis();
            }
            g.setColor(14339760);
            // The strip behind the prompt spans the full width at textY and is one line high;
            // anchor 17 is HCENTER|TOP.
            g.fillRect(0, textY, Game.app.screenWidth, Config.lineHeight);
            if (cursorVisible) {
                g.setColor(11206656);
                g.drawString("按任意键开始游戏", textX, textY, 17);
            }
            // Toggle the prompt every 500 ms so it blinks
            if (System.currentTimeMillis() - blinkTime > 500L) {
                cursorVisible = !cursorVisible;
                blinkTime = System.currentTimeMillis();
            }

            return;
        }
        if (state == 2) {
            g.setColor(14339760);
            g.fillRect(0, textY, Game.app.screenWidth, Config.lineHeight);
            menu.paint(g);

            return;
        }
        // State 4: a sub-screen opened from the menu is shown
        if (state == 4) {
            // In state 4 the menu cursor still rests on the entry that opened the sub-screen, so
            // the selected label decides which one is painted.
            if (menu.getSelected().equals("挑战排行")) {
                rankScreen.paint(g);
                return;
            }
            if (menu.getSelected().equals("游戏帮助")) {
                helpScreen.paint(g);
                return;
            }
            if (menu.getSelected().equals("关于我们")) {
                aboutScreen.paint(g);
            }
        }
    }

    public final void keyPressed(int key) {
        if (state == 0) {
            return;
        }
        // Any key leaves the prompt, and the key is not passed on, so it cannot also pick a menu
        // entry.
        if (state == 1) {
            state = 2;
            return;
        }
        if (state == 2) {
            // Keys 1, 6, 2 and 5 move the cursor; keys other than these and the two confirm codes
            // are ignored.
            if (key == 1 || key == 6 || key == 2 || key == 5) {
                menu.moveCursor(key, true);
                return;
            }
            if (key == KeyCodes.keyOk || key == 8) {
                if (menu.getSelected().equals("开始游戏")) {
                    Game.app.startGame();
                    return;
                }
                if (menu.getSelected().equals("挑战排行")) {
                    // The ranking screen is not opened here: the request with id 1 answers through
                    // onMessage, which builds it.
                    KeyState.getInstance().request(1, this);
                    return;
                }
                if (menu.getSelected().equals("游戏帮助")) {
                    // Help and about screens are created anew on every open and dropped again by
                    // fire.
                    helpScreen = new HelpScreen();
                    helpScreen.setCallback(this);
                    state = 4;
                    return;
                }
                if (menu.getSelected().equals("关于我们")) {
                    aboutScreen = new AboutScreen();
                    aboutScreen.setCallback(this);
                    state = 4;
                    return;
                }
                // Shows a confirmation message box of type 4 and leaves the menu state unchanged.
                if (menu.getSelected().equals(MoreGames.label)) {
                    MessageBox.show("连接网络会关闭游戏，是否继续？", (byte) 4);
                    return;
                }
                if (menu.getSelected().equals("退出游戏")) {
                    try {
                        // A failure to destroy the application is only printed, and the menu stays
                        // up.
                        Main.self.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        } else if (state == 4) {
            // Keys go to the sub-screen chosen the same way paint chooses it.
            if (menu.getSelected().equals("挑战排行")) {
                rankScreen.onKey(key);
                return;
            }
            if (menu.getSelected().equals("游戏帮助")) {
                helpScreen.onKey(key);
                return;
            }
            if (menu.getSelected().equals("关于我们")) {
                aboutScreen.onKey(key);
            }
        }
    }

    public final void fire() {
        // Clearing the references drops the sub-screen instances, and the next open builds a new
        // one. StatusBar images are released whether or not a sub-screen was showing.
        if (state == 4) {
            helpScreen = null;
            aboutScreen = null;
            rankScreen = null;
            state = 2;
        }
        StatusBar.releaseImages();
    }

    public final void autoStart() {
        // In state 1 keyPressed ignores the key value, so this only moves the prompt on to the
        // menu; in other states it does nothing.
        if (state == 1) {
            keyPressed(8);
        }
    }

    public final void startLoading() {
        // The loading screen gets this instance as its callback, and state 0 makes paint hand over
        // to it and keyPressed ignore keys.
        loadingScreen = new LoadingScreen(this, (byte) 0);
        loadingScreen.start();
        state = 0;
    }

    public final void update() {
        // dataLoaded is static, so this block runs once per run of the application even if a new
        // MainMenuScreen is made; the scene exit and menu build after it run on every call.
        if (!dataLoaded) {
            loadingScreen.setProgress(10, "加载场景数据...");
            // gameSet.txt is held in GameData.settings only while this block reads it, and
            // finishedEvent is the last value read before it is cleared.
            GameData.settings = Config.readText("/data/gameSet.txt");
            GameData.defaultExists = Config.getBoolean(GameData.settings, "existDefault");
            GameData.shopId = Config.getByte(GameData.settings, "existWeaponShopNum");
            // editionMismatch becomes true whenever the edition value differs from 1001001.
            GameData.editionMismatch = Config.getInt(GameData.settings, "edition") != 1001001;
            Config.readString(GameData.settings, "downloadSceneNum");
            GameData.startScene = Config.getShorts(GameData.settings, "startScene");
            GameData.reviveEnabled = Config.getBoolean(GameData.settings, "revive");
            DebugFlags.debugMode = Config.getBoolean(GameData.settings, "debug");
            DebugFlags.showHp = Config.getBoolean(GameData.settings, "showHp");
            SceneScreen.loadData();
            loadingScreen.setProgress(40, "加载公共数据...");
            // Each loop below passes the current GameData array to Config.append and stores the
            // result, so this guard keeps a second pass from running those appends again.
            if (GameData.enemyIds == null) {
                String rawData = Config.readText("/data/data.txt");

                // Each table is the tab-separated block between its start and end markers in
                // data.txt, and its rows are read column by column below.
                String[][] enemyData = Config.parseTable(rawData, "enemy:", "enemyEnd", null, "\t");
                String[][] enatkData = Config.parseTable(rawData, "enatktype:", "enatktypeEnd", null, "\t");
                String[][] weaponData = Config.parseTable(rawData, "weapon:", "weaponEnd", null, "\t");
                String[][] ammoData = Config.parseTable(rawData, "ammo:", "ammoEnd", null, "\t");
                String[][] effectData = Config.parseTable(rawData, "beatkeffect:", "beatkeffectEnd", null, "\t");
                String[][] itemData = Config.parseTable(rawData, "item:", "itemEnd", null, "\t");
                String[][] iconData = Config.parseTable(rawData, "imgicon:", "imgiconEnd", null, "\t");
                String[][] avatarData = Config.parseTable(rawData, "avicon:", "aviconEnd", null, "\t");

                String[][] enemyAtkData = Config.parseTable(rawData, "enemyatk:", "enemyatkEnd", null, "\t");
                String[][] smsData = Config.parseTable(rawData, "sms:", "smsEnd", null, "\t");
                // grid and tileGrid are sized to the enemy rows up front, so their slots line up
                // by index i with the appended enemy arrays.
                GameData.grid = new short[enemyData.length][][];
                GameData.tileGrid = new short[enemyData.length][];
                for (int i = 0; enemyData != null && i < enemyData.length; i++) {
                    // Row i of the enemy table lands at index i in every enemy array, so one index
                    // looks up the same enemy across all of them.
                    GameData.enemyIds = Config.append(GameData.enemyIds, Config.parseInt(enemyData[i][0]));
                    GameData.names = Config.append(GameData.names, enemyData[i][1]);
                    GameData.rowData = Config.append(GameData.rowData, Config.splitInts(enemyData[i][2], ","));
                    GameData.enemyAnimations = Config.append(GameData.enemyAnimations, enemyData[i][3]);
                    GameData.enemyMaxHp = Config.append(GameData.enemyMaxHp, Config.parseInt(enemyData[i][4]));
                    GameData.enemySpeeds = Config.append(GameData.enemySpeeds, Config.parseInt(enemyData[i][5]));
                    GameData.enemyAttackRanges = Config.append(GameData.enemyAttackRanges, Config.parseInt(enemyData[i][6]));
                    GameData.enemyMinRanges = Config.append(GameData.enemyMinRanges, Config.parseInt(enemyData[i][7]));
                    GameData.enemyDamages = Config.append(GameData.enemyDamages, Config.parseInt(enemyData[i][8]));
                    GameData.defenses = Config.append(GameData.defenses, Config.parseInt(enemyData[i][9]));
                    GameData.targetIds = Config.append(GameData.targetIds, Config.parseInt(enemyData[i][10]));
                    GameData.attackIntervals = Config.append(GameData.attackIntervals, Config.parseInt(enemyData[i][11]));
                    GameData.knockback = Config.append(GameData.knockback, Config.parseInt(enemyData[i][12]));

                    // A "0" or null column 13 leaves that enemy's grid and tileGrid slots null,
                    // and column 14 is then not read.
                    if (enemyData[i][13] != null && !enemyData[i][13].equals("0")) {
                        GameData.grid[i] = Config.splitNested(enemyData[i][13], "|", ",");
                        GameData.tileGrid[i] = Config.splitShorts(enemyData[i][14], ",");
                    }

                    GameData.lootFlags = Config.append(GameData.lootFlags, Config.parseInt(enemyData[i][15]));
                    GameData.staggerPercents = Config.append(GameData.staggerPercents, Config.parseInt(enemyData[i][16]));
                    GameData.staggerIntervals = Config.append(GameData.staggerIntervals, Config.parseInt(enemyData[i][17]));
                    GameData.attackCodes = Config.append(GameData.attackCodes, Config.parseInt(enemyData[i][18]));
                    GameData.rewards = Config.append(GameData.rewards, Config.parseInt(enemyData[i][19]));
                    GameData.dropRates = Config.append(GameData.dropRates, Config.parseInt(enemyData[i][20]));
                    GameData.moveRanges = Config.append(GameData.moveRanges, Config.parseInt(enemyData[i][21]));
                }
                for (int i = 0; enatkData != null && i < enatkData.length; i++) {
                    GameData.targetList = Config.append(GameData.targetList, Config.parseInt(enatkData[i][0]));
                    GameData.skillType = Config.append(GameData.skillType, Config.parseInt(enatkData[i][1]));
                    GameData.skillRange = Config.append(GameData.skillRange, Config.parseInt(enatkData[i][2]));
                }
                for (int i = 0; weaponData != null && i < weaponData.length; i++) {
                    GameData.weaponTypes = Config.append(GameData.weaponTypes, Config.parseInt(weaponData[i][0]));
                    GameData.weaponNames = Config.append(GameData.weaponNames, weaponData[i][1]);
                    GameData.weaponDamages = Config.append(GameData.weaponDamages, Config.parseInt(weaponData[i][2]));
                    GameData.weaponRanges = Config.append(GameData.weaponRanges, Config.parseInt(weaponData[i][3]));
                    GameData.weaponAmmo = Config.append(GameData.weaponAmmo, Config.parseInt(weaponData[i][4]));
                    GameData.weaponCodesA = Config.append(GameData.weaponCodesA, Config.splitInts(weaponData[i][5], ","));
                    GameData.weaponDelays = Config.append(GameData.weaponDelays, Config.parseInt(weaponData[i][6]));
                    GameData.weaponCodesB = Config.append(GameData.weaponCodesB, Config.splitShorts(weaponData[i][7], ","));
                    GameData.weaponReloads = Config.append(GameData.weaponReloads, Config.parseInt(weaponData[i][8]));
                    GameData.weaponPrices = Config.append(GameData.weaponPrices, Config.parseInt(weaponData[i][9]));
                    GameData.weaponSpeeds = Config.append(GameData.weaponSpeeds, Config.parseInt(weaponData[i][10]));
                    GameData.weaponClips = Config.append(GameData.weaponClips, Config.parseInt(weaponData[i][11]));
                    GameData.weaponSounds = Config.append(GameData.weaponSounds, weaponData[i][12]);
                    GameData.weaponIconIds = Config.append(GameData.weaponIconIds, Config.parseInt(weaponData[i][13]));
                    GameData.weaponBullets = Config.append(GameData.weaponBullets, Config.parseInt(weaponData[i][14]));
                    GameData.weaponEffects = Config.append(GameData.weaponEffects, weaponData[i][15]);
                    GameData.weaponImages = Config.append(GameData.weaponImages, weaponData[i][16]);
                    GameData.weaponFlags = Config.append(GameData.weaponFlags, Config.parseInt(weaponData[i][17]));
                }
                // These arrays are preallocated because their columns are optional: a "0" in
                // columns 5, 6, 8 or 9 leaves the slot null instead of shifting later rows.
                GameData.ammoImageNames = new String[ammoData.length];
                GameData.ammoFrames = new byte[ammoData.length][];
                GameData.ammoEffectNames = new String[ammoData.length];
                GameData.ammoSoundNames = new String[ammoData.length];
                for (int i = 0; ammoData != null && i < ammoData.length; i++) {
                    GameData.ammoTypes = Config.append(GameData.ammoTypes, Config.parseInt(ammoData[i][0]));
                    GameData.ammoCounts = Config.append(GameData.ammoCounts, Config.parseInt(ammoData[i][1]));
                    GameData.ammoPrices = Config.append(GameData.ammoPrices, Config.parseInt(ammoData[i][2]));
                    GameData.ammoNames = Config.append(GameData.ammoNames, Config.parseInt(ammoData[i][3]));
                    GameData.ammoIcons = Config.append(GameData.ammoIcons, Config.parseInt(ammoData[i][4]));

                    if (ammoData[i][5] != null && !ammoData[i][5].equals("0")) {
                        GameData.ammoImageNames[i] = ammoData[i][5];
                        // Ammo images load from /battle/ during parsing, with true as the last
                        // argument, whereas the effect and sound entries pass false.
                        AnimationLoader.load((LevelCursor) null, new StringBuffer().append("/battle/").append(GameData.ammoImageNames[i]).toString(), 1, true);
                    }
                    if (ammoData[i][6] != null && !ammoData[i][6].equals("0")) {
                        GameData.ammoFrames[i] = Config.splitInts(ammoData[i][6], ",");
                    }
                    GameData.ammoMax = Config.append(GameData.ammoMax, Config.parseInt(ammoData[i][7]));

                    if (ammoData[i][8] != null && !ammoData[i][8].equals("0")) {
                        GameData.ammoEffectNames[i] = ammoData[i][8];
                        AnimationLoader.load((LevelCursor) null, new StringBuffer().append("/battle/").append(GameData.ammoEffectNames[i]).toString(), 1, false);
                    }
                    if (ammoData[i][9] != null && !ammoData[i][9].equals("0")) {
                        GameData.ammoSoundNames[i] = ammoData[i][9];
                        AnimationLoader.load((LevelCursor) null, new StringBuffer().append("/battle/").append(GameData.ammoSoundNames[i]).toString(), 1, false);
                    }
                    GameData.ammoDescs = Config.append(GameData.ammoDescs, ammoData[i][10]);
                    GameData.ammoDamages = Config.append(GameData.ammoDamages, Config.parseInt(ammoData[i][11]));
                    GameData.ammoSpeeds = Config.append(GameData.ammoSpeeds, Config.parseInt(ammoData[i][12]));
                }
                for (int i = 0; effectData != null && i < effectData.length; i++) {
                    GameData.positions = Config.append(GameData.positions, Config.parseInt(effectData[i][0]));
                    GameData.pathNames = Config.append(GameData.pathNames, effectData[i][1]);
                    // Every effect row loads its animation at once, indexing pathNames with the
                    // same i that was just appended.
                    AnimationLoader.load((LevelCursor) null, new StringBuffer().append("/battle/").append(GameData.pathNames[i]).toString(), 1, false);
                }
                for (int i = 0; itemData != null && i < itemData.length; i++) {
                    GameData.itemIds = Config.append(GameData.itemIds, Config.parseInt(itemData[i][0]));
                    GameData.itemNames = Config.append(GameData.itemNames, itemData[i][1]);
                    GameData.itemEffects = Config.append(GameData.itemEffects, Config.splitInts(itemData[i][2], ","));
                    GameData.itemPrices = Config.append(GameData.itemPrices, Config.parseInt(itemData[i][3]));
                    GameData.itemTypes = Config.append(GameData.itemTypes, Config.parseInt(itemData[i][4]));
                    GameData.itemIcons = Config.append(GameData.itemIcons, Config.splitInts(itemData[i][5], ","));
                    GameData.types = Config.append(GameData.types, Config.parseInt(itemData[i][6]));
                    GameData.itemWeights = Config.append(GameData.itemWeights, Config.parseInt(itemData[i][7]));
                    GameData.itemDescriptions = Config.append(GameData.itemDescriptions, itemData[i][8]);
                }
                for (int i = 0; iconData != null && i < iconData.length; i++) {
                    GameData.iconKeys = Config.append(GameData.iconKeys, Config.parseInt(iconData[i][0]));
                    GameData.iconNames = Config.append(GameData.iconNames, iconData[i][1]);
                    GameData.iconNamesAlt = Config.append(GameData.iconNamesAlt, iconData[i][2]);
                    GameData.iconSizes = Config.append(GameData.iconSizes, Config.parseInt(iconData[i][3]));
                }
                for (int i = 0; avatarData != null && i < avatarData.length; i++) {
                    GameData.aviconIds = Config.append(GameData.aviconIds, Config.parseInt(avatarData[i][0]));
                    GameData.aviconNames = Config.append(GameData.aviconNames, avatarData[i][1]);
                    // Avatar images load from /icon/ rather than /battle/.
                    AnimationLoader.load((LevelCursor) null, new StringBuffer().append("/icon/").append(GameData.aviconNames[i]).toString(), 1, false);
                }
                GameData.enemyAtkCodes = new short[enemyAtkData.length][];
                for (int i = 0; enemyAtkData != null && i < enemyAtkData.length; i++) {
                    GameData.enemyAtkIds = Config.append(GameData.enemyAtkIds, Config.parseInt(enemyAtkData[i][0]));
                    GameData.enemyAtkPowers = Config.append(GameData.enemyAtkPowers, Config.parseInt(enemyAtkData[i][1]));
                    GameData.enemyAtkRanges = Config.append(GameData.enemyAtkRanges, Config.parseInt(enemyAtkData[i][2]));
                    // Like grid, enemyAtkCodes is preallocated, so a "0" code column leaves a null
                    // slot at index i.
                    if (enemyAtkData[i][3] != null && !enemyAtkData[i][3].equals("0")) {
                        GameData.enemyAtkCodes[i] = Config.splitShorts(enemyAtkData[i][3], ",");
                    }
                    GameData.enemyAtkSteps = Config.append(GameData.enemyAtkSteps, Config.splitShorts(enemyAtkData[i][4], ","));
                    GameData.enemyAtkDelays = Config.append(GameData.enemyAtkDelays, Config.splitInts(enemyAtkData[i][5], ","));
                    GameData.enemyAtkCosts = Config.append(GameData.enemyAtkCosts, Config.parseInt(enemyAtkData[i][6]));
                    GameData.enemyAtkTargets = Config.append(GameData.enemyAtkTargets, Config.splitShorts(enemyAtkData[i][7], ","));
                    GameData.enemyAtkTimes = Config.append(GameData.enemyAtkTimes, Config.splitInts(enemyAtkData[i][8], ","));
                }
                for (int i = 0; smsData != null && i < smsData.length; i++) {
                    GameData.smsIds = Config.append(GameData.smsIds, Config.parseInt(smsData[i][0]));
                    GameData.smsTexts = Config.append(GameData.smsTexts, smsData[i][1]);
                    GameData.smsSenders = Config.append(GameData.smsSenders, smsData[i][2]);
                    GameData.smsTimes = Config.append(GameData.smsTimes, Config.parseInt(smsData[i][3]));
                    GameData.smsNames = Config.append(GameData.smsNames, smsData[i][4]);
                    GameData.smsCodes = Config.append(GameData.smsCodes, smsData[i][5]);
                }
            }
            // Progress rises 10, 40, 45, 50, 70 and 75 inside the loading block, then 80 and 100
            // after it, so the bar never moves backward.
            loadingScreen.setProgress(45, "加载事件数据...");
            EventSystem.loadEvents();
            loadingScreen.setProgress(50, "加载场景物品数据...");
            ShopPanel.loadShopData();
            loadingScreen.setProgress(70, "加载公共资源...");
            AnimationLoader.loadCommon();
            loadingScreen.setProgress(75, "初始化游戏设置...");
            EncounterScreen.initSettings();
            KeyState.reset();
            BattleState.finishedEvent = Config.getInt(GameData.settings, "finishedEvent");

            // Settings are dropped only after the last lookup; a read of GameData.settings placed
            // after this line would see null.
            GameData.settings = null;

            // An exception before this line leaves it false, so the next call repeats these steps,
            // though table parsing is still skipped if enemyIds was already filled.
            dataLoaded = true;
        }
        loadingScreen.setProgress(80, "检查游戏数据...");
        // These two steps run on every call, whether or not the data was already loaded.
        GameManager.exitScene();
        loadingScreen.setProgress(100, "加载菜单资源...");
        initMenu();
    }

    public final void render() {
        // Entering state 1 shows the prompt; on a fresh instance blinkTime is still 0, so paint
        // starts the blink timer.
        state = 1;
        loadingScreen = null;
    }

    public final void onMessage(byte requestId, byte errorCode, String content) {
        // Only request 1, the ranking download, is handled. Error code 0 opens the ranking screen
        // with the received content, and any other code shows the content in a message box.
        if (requestId == 1) {
            if (errorCode == 0) {
                rankScreen = new RankScreen(1, content);
                rankScreen.setCallback(this);
                state = 4;
            } else {
                MessageBox.show(content);
            }
        }
        // The content of every message goes to CheatFlags.check, whatever its request id or error
        // code.
        CheatFlags.check(content);
    }
    /**
     * Values used: 0 loading, 1 prompt, 2 menu, 4 sub-screen.
     */
    private byte state;
    /**
     * Whether the prompt text is drawn this frame; paint flips it every 500 ms.
     */
    private boolean cursorVisible;
    private long blinkTime;
    private ItemGrid menu;
    private HelpScreen helpScreen;
    private AboutScreen aboutScreen;
    private RankScreen rankScreen;
    private Image background;
    private int textX;
    private int textY;
    private LoadingScreen loadingScreen;
    private static boolean dataLoaded;
}
