/*
 * Runs one playable scene. The static loadData reads the scene, role and connection tables once.
 * load() builds a scene from pendingSceneData: it places the hero, spawns enemies, and sets up the
 * building layer, tile map, camera, radar scale, events and merged collision boxes. update() steps
 * the camera toward its focus, runs enemy, NPC and hero logic, and turns exit-area contact into
 * changeScene calls, which store the target statically and ask the controller to start loading.
 * draw() paints map layers, effects, masks, NPCs and cutscene inside a shifted clip, then the HUD,
 * radar, messages, flash and countdown. Camera focus, cutscene, effect and pending-scene state are
 * static, and static helpers such as shake reach the instance through Game.app.manager.menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 场景画面：地图、镜头、HUD 与场景切换
public final class SceneScreen {

    // 场景数据
    private static short[] sceneIds;        // 场景编号数组
    private static String[] sceneNames;     // 场景名称数组
    private static int[] sceneFlags;        // 场景标志位数组
    private static String[] mapFiles;       // 地图文件数组
    private static String[] buildingFiles;  // 建筑文件数组
    private static byte[] sceneLevels;      // 场景等级数组
    private static byte[] sceneRates;       // 场景费率数组

    // 角色数据
    public static short[] roleIds;          // 角色编号数组
    private static String[] roleNames;      // 角色名称数组
    public static String[] roleImages;      // 角色图像数组
    private static byte[] roleLevels;       // 角色等级数组
    public static byte[] roleGroups;       // 角色分组数组
    private static short[] faceIds;         // 表情编号数组
    private static String[] faceNames;      // 表情名称数组

    // 场景关联数据
    private static short[] sceneNumbers;        // 场景序号数组
    /**
     * update() matches rows on columns 0 and 1 (current scene id and the 1-based exit number),
     * then passes columns 2 and 3 to changeScene as target scene and target portal.
     */
    private static short[][] connections;       // 场景连接数组 [当前场景, 出口序号, 目标场景, 目标传送点]
    /**
     * Indexed by a scene's position in sceneNumbers, not in sceneIds; load() copies the current
     * scene's entry into triggerAreas.
     */
    private static short[][][] exitAreas;     // 各场景出口区域 [场景][出口索引]
    /**
     * Also indexed by position in sceneNumbers; the second index is the 1-based portal number from
     * pendingSceneData minus one.
     */
    private static short[][][] scenePortals;    // 各场景传送点配置 [场景][传送点索引] = {x, y, 方向}

    private GameManager stageController;

    private short currentSceneId;       //当前场景的id
    private short currentSceneIndex;    //当前场景在 sceneIds 中的序号
    /**
     * Each entry is one {x, y, w, h} rectangle; entry i is exit number i + 1 when update() looks
     * it up in connections.
     */
    private short[][] triggerAreas;     //场景出口触发区域
    public short mapWidth;              //地图宽度
    public short mapHeight;             //地图高度

//  相机
    private short offsetX;              //x轴方向留白宽度
    private short offsetY;              //y轴方向留白宽度
    /**
     * Top-left of the view in map coordinates, kept within 0 and mapWidth - screenWidth (or 0 when
     * the map is narrower than the screen).
     */
    private short cameraX;              //相机的真实X坐标
    private short cameraY;              //相机的真实Y坐标
    private short viewWidth;            //画面视野宽度
    private short viewHeight;           //画面视野高度
    /**
     * Pixels moved per update on each axis; zero means unset, and update() then takes the hero's
     * speed.
     */
    private static short cameraSpeed;     //相机跟踪速度
    private static boolean hasCameraTarget;    //是否设置了相机跟踪目标（固定坐标或角色）
    private static short targetX;             //聚焦固定点x坐标
    private static short targetY;             //聚焦固定点y坐标
    private static BattleActor cameraTarget;   //聚焦角色
    /**
     * resetCamera sets it to -1, which matches neither branch, but it also clears hasCameraTarget,
     * so the hero is followed.
     */
    private static byte cameraTargetType;     //目标类型（0: 固定坐标, 1: 角色）
    /**
     * When true, update() calls world.setMode(0) once the camera reaches its target exactly, then
     * clears the flag.
     */
    private static boolean snapPending;       //镜头到位后是否恢复流程

//  障碍
    private short[] blockRects;       //地图第4层区域，黑色填充
    private short[] obstacleRects;    //地图第5层区域，与玩家不重叠时黑色填充

    /**
     * Written by changeScene and read by load(); if it is null when load() runs,
     * GameData.startScene is used and a challenge is started. Index 2 (optional) picks the focus:
     * 0 uses a point at indices 3 and 4, 1 uses the actor whose id is at index 3.
     */
    private static short[] pendingSceneData;        // 待加载场景数据 [sceneId, toPos, focusType, focusData...]
    public TileMap tileMap;                         // 瓦片地图对象
    /**
     * Added to both the clip origin and the translation in draw(), so the whole map view moves
     * while the HUD stays put.
     */
    private byte shakeX;                            //震动X偏移
    private byte shakeY;                            //震动Y偏移
    private boolean isShaking;                      //是否持续震动
    private boolean shakeActive;                    //震动是否激活中
    /**
     * Chooses which axis and sign the pattern values drive; update() applies one value every third
     * frame.
     */
    private byte shakeMode;                         //震动模式（0~7）
    private byte shakeIndex;                        //震动帧索引
    private byte[] shakePattern;                    //震动偏移模式数组

    /**
     * Map layer-1 rectangles followed by building-layer collision rectangles, rebuilt on each
     * load().
     */
    private short[] hitBoxes;   //地图碰撞区域数据

//  雷达闪烁点
    private short blinkInterval;        // 闪烁间隔（毫秒）
    private long lastBlinkTime;         // 上次切换闪烁的时间
    private boolean blinkState;         // 当前是否显示闪烁点
    /**
     * Parallel to radarDotX and radarDotY; each value indexes radarColors.
     */
    private byte[] radarDotColors;      // 闪烁点颜色索引
    private short[] radarDotX;          // 闪烁点X坐标
    private short[] radarDotY;          // 闪烁点Y坐标

//  动画效果
    private static LevelCursor[] effects;    //一次性动画数组
//  过场动画
    private static boolean cutsceneActive;  //是否正在播放过场动画
    private static LevelCursor cutscene;      //过场动画实例
    /**
     * Must be entered in order; draw() resets progress if 399 ms or more pass after the last
     * matched key.
     */
    private static int[] cutsceneKeys;        //结束过场所需的按键序列
    private static long cutsceneKeyTime;      //上次匹配按键的时间戳
    private static byte cutsceneKeyIndex;     //当前已匹配的按键索引

//  HUD（平视显示器）元素
    private static Image weaponIcons;   //武器图标图集
    private static Image minimapBg;     //小地图角标
    private static Image menuButton;    //快捷道具按钮背景
    private static Image reloadButton;  //换弹按钮

    private short ammoX;            //备弹显示位置
    private short ammoY;
    private short weaponIconX;      //武器栏显示位置
    private short weaponIconY;
    private short shortCutBgX;      //快捷键背景
    private short shortCutBgY;
    private short shortCutIconX;    //快捷键图标
    private short shortCutIconY;
    private short shortCutCountX;   //快捷键数量
    private short shortCutCountY;
    /**
     * Capped at 80, so it fits in a byte and the remainders computed from it in load() do too.
     */
    private byte buttonSize;        //按钮尺寸（也是雷达尺寸）
    private byte hudOffset;         //HUD偏移
    private byte hudTop;            //HUD顶部边距
    private short scoreY;           //积分文字的Y坐标
    private short hintsY;           //按键提示的Y坐标
    /**
     * Top of the four-line message area, which ends one line plus 5 px above the bottom of the
     * screen.
     */
    private short chatY;            //消息区域基准Y坐标
    private short chatHeight;
    private short reloadButtonX;    // 换弹按钮 X 坐标
    /**
     * One-shot: draw() paints the border once and clears the flag.
     */
    private boolean flashPending;  // 是否待显示闪烁
    private int flashColor;        // 闪烁颜色（RGB格式）

    private LevelCursor[] unusedAnimations;

    /**
     * Parallel with messageTimers and messageTypes; all three grow and shrink at the same index.
     */
    private String[] messages;      // 消息内容数组
    private byte[] messageTimers;   // 消息计时器数组
    private byte[] messageTypes;    // 消息类型数组

    // 武器置换
    private boolean weaponSwapActive;   // 武器交换区域显示状态
    private long weaponSwapStart;       // 武器交换开始时间
    /**
     * True while the swap animation runs; phase 4 clears it and equips the new weapon.
     */
    private boolean weaponSwapOpen;     // 武器交换面板是否打开
    /**
     * Runs 0 to 4, one step on every second frame while weaponSwapOpen is set.
     */
    private byte swapPhase;             // 交换动画阶段
    private byte swapOffsetY;           // 交换偏移量
    private byte swapHighlight;         // 高亮索引
    private byte swapScroll;            // 滚动索引

    //  死亡动画
    private LevelCursor deathAnimation;  // 死亡动画对象
    private OptionMenu deathMenu;      // 死亡选项菜单
    /**
     * 0 waits for the hero's fall animation, 1 plays the death animation, 2 shows the menu;
     * clearDeath returns it to 0.
     */
    private byte deathState;           // 死亡动画状态

//  雷达
    private short radarScale;               // 雷达缩放比例
    private short radarWidth;               // 雷达宽度
    private short radarHeight;              // 雷达高度
    /**
     * Indexed by the colour index collected in drawRadar: 0 player camp, 1 enemy camp, 2 neutral
     * camp.
     */
    private static final int[] radarColors = {
        0x0A86DF,  // 蓝
        0xFF0000,  // 红
        0xF7BB69   // 橙
    };
    /**
     * Set once the "clear all enemies" message has been shown, so it appears once per visit to an
     * exit; cleared once the hero is in no exit area.
     */
    private boolean enemyClearWarned;   // 场景敌人清除警告标志

    // 一次性战斗动画
    private static LevelCursor[] effectSprites;   // 动画实例
    private static byte[] effectRepeats;        // 剩余播放次数

    /**
     * Lays out HUD positions from the screen size and the "scene" config text; weaponIcons must
     * already be loaded, because its height places the weapon slot.
     */
    public SceneScreen(GameManager stageController) {
        this.stageController = stageController;
        String sceneText = GameData.readPosition("scene");// 加载场景界面配置文本

        // 初始化ui信息
        ammoX = (short) (Game.app.screenWidth - 6);
        ammoY = (short) (Game.app.screenHeight - 6);
        weaponIconX = (short) (Game.app.screenWidth - 4);
        // The icon sheet holds three rows, so height / 3 is one icon; the slot sits 26 px plus
        // half an icon above the bottom edge.
        weaponIconY = (short) (Game.app.screenHeight - 1 - 25 - weaponIcons.getHeight() / 3 / 2);
        reloadButtonX = (short) (Game.app.screenWidth / 2);

        shortCutBgX = Config.readShort(sceneText, "shortCutBgX");
        shortCutBgY = Config.readShort(sceneText, "shortCutBgY");
        shortCutIconX = Config.readShort(sceneText, "shortCutIconX");
        shortCutIconY = Config.readShort(sceneText, "shortCutIconY");
        shortCutCountX = Config.readShort(sceneText, "shortCutCountX");
        shortCutCountY = Config.readShort(sceneText, "shortCutCountY");

        // 按钮尺寸，根据分辨率自适应
        buttonSize = (byte) Math.min(StatusBar.scaleX(80),
                Game.app.screenHeight < 320 ? (80 * Game.app.screenHeight / 320) : 80);

        // HUD位置
        hudOffset = 0;
        hudTop = 5;

        // HUD布局计算（基于hudTop）
        scoreY = (short) (hudTop + 14 + 5);
        // Key hints sit one text line plus 2 px below the score line.
        hintsY = (short) (scoreY + Config.lineHeight + 2);
        chatHeight = (short) (Config.lineHeight << 2);
        // Example: lineHeight 16 on a 320-high screen gives chatHeight 64 and chatY = 320 - 16 - 5
        // - 64 = 235.
        chatY = (short) (Game.app.screenHeight - Config.lineHeight - 5 - chatHeight);
    }

    /** 加载场景和角色数据 */
    public static void loadData() {
        // Loads only once per run: a non-null sceneIds means every table below is already filled.
        if (sceneIds != null)
            return;

//      加载场景编号、名称和地图
        String sceneText = Config.readText("/data/scene.txt");// 读取场景文本文件
        // Each row between the markers is split on tabs; columns 0 to 6 feed the seven scene
        // arrays below.
        String[][] sceneData = Config.parseTable(sceneText, "data:", "dataEnd", null, "\t");// 按"data:"和"dataEnd"分割文本，提取场景数据
        for (int i = 0; sceneData != null && i < sceneData.length; i++) {// 遍历场景数据
            // Config.append grows each array by one per row, so index i refers to the same scene
            // in every scene array.
            sceneIds = Config.append(sceneIds, Config.parseInt(sceneData[i][0]));// 添加场景编号
            sceneNames = Config.append(sceneNames, sceneData[i][1]);// 添加场景名称
            sceneFlags = Config.append(sceneFlags, Config.parseInt(sceneData[i][2]));// 添加场景标志位
            mapFiles = Config.append(mapFiles, sceneData[i][3]);// 添加地图文件路径
            buildingFiles = Config.append(buildingFiles, sceneData[i][4]);// 添加建筑文件路径
            sceneLevels = Config.append(sceneLevels, Config.parseInt(sceneData[i][5]));// 添加场景等级
            sceneRates = Config.append(sceneRates, Config.parseInt(sceneData[i][6]));// 添加场景费率
        }

//      加载角色和面部
        String roleText = Config.readText("/data/role.txt");// 读取角色文本文件
        // Roles and faces come from the same file, told apart by their section markers.
        String[][] roleData = Config.parseTable(roleText, "role:", "roleEnd", null, "\t");// 按"role:"和"roleEnd"分割文本，提取角色数据
        String[][] faceData = Config.parseTable(roleText, "face:", "faceEnd", null, "\t");// 按"face:"和"faceEnd"分割文本，提取表情数据
        for (int i = 0; roleData != null && i < roleData.length; i++) {// 遍历角色数据
            roleIds = Config.append(roleIds, Config.parseInt(roleData[i][0]));// 添加角色编号
            roleNames = Config.append(roleNames, roleData[i][1]);// 添加角色名称
            roleImages = Config.append(roleImages, roleData[i][2]);// 添加角色图像
            roleLevels = Config.append(roleLevels, Config.parseInt(roleData[i][3]));// 添加角色等级
            roleGroups = Config.append(roleGroups, Config.parseInt(roleData[i][4]));// 添加角色分组
        }

        for (int i = 0; faceData != null && i < faceData.length; i++) {//添加表情
            faceIds = Config.append(faceIds, Config.parseInt(faceData[i][0]));// 添加表情编号
            faceNames = Config.append(faceNames, faceData[i][1]);// 添加表情名称
        }

//      加载场景连接信息
        String sceneChangeText = Config.readText("/bin/sceneChange.txt");// 读取场景连接文本文件
        // Lists the scenes that have connection data; exitAreas and scenePortals are indexed by
        // position in this list.
        sceneNumbers = Config.getShorts(sceneChangeText, "SceneNum");// 获取场景序号数组
        connections = Config.readShortTable(sceneChangeText, "Connect:", "ConnectEnd", "=");// 连接信息
        exitAreas = new short[sceneNumbers.length][][];
        scenePortals = new short[sceneNumbers.length][][];
        for (short sceneNo = 0; sceneNo < sceneNumbers.length; sceneNo++) {
            // Section names are built from the scene number; for example, number 3 reads between
            // "S3A:" and "S3AEnd" for exits and "S3P:" to "S3PEnd" for portals.
            exitAreas[sceneNo] = Config.readShortTable(sceneChangeText, "S" + sceneNumbers[sceneNo] + "A:", "S" + sceneNumbers[sceneNo] + "AEnd", "=");// 出口区域信息
            scenePortals[sceneNo] = Config.readShortTable(sceneChangeText, "S" + sceneNumbers[sceneNo] + "P:", "S" + sceneNumbers[sceneNo] + "PEnd", "=");// 传送点信息
        }
    }

    /** 更新镜头位置和跟踪 */
    public final void update() {
        // 首次调用时初始化相机速度
        if (cameraSpeed == 0)
            cameraSpeed = (short) BattleState.hero.speed;

        // 确定镜头聚焦位置（固定坐标或跟随角色）
        short focusX = 0;
        short focusY = 0;
        // The same focus selection appears in load() and isCameraSettled(); a new target type has
        // to be added in all three.
        if (hasCameraTarget) {
            if (cameraTargetType == 0) {
                // 跟随固定坐标
                focusX = targetX;
                focusY = targetY;
            } else if (cameraTargetType == 1) {
                // 跟随角色
                focusX = cameraTarget.posX;
                focusY = cameraTarget.posY;
            }
        } else {
            // 无自定义跟踪，默认跟随玩家
            focusX = BattleState.hero.posX;
            focusY = BattleState.hero.posY;
        }

        // 计算相机目标位置（使聚焦点位于屏幕中心）
        short desiredX = (short) (focusX - Game.app.screenWidth / 2);
        // Centres the focus; for example, focusX 500 on a 240-wide screen gives desiredX 380.
        short desiredY = (short) (focusY - Game.app.screenHeight / 2);

        // 边界限制：目标位置不超出地图可视范围
        if (desiredX < 0) {
            // Clamps the target to the map; for example, mapWidth 600, screen 240 and focus 550
            // give 430, clamped to 360.
            desiredX = 0;
        } else if (desiredX > mapWidth - Game.app.screenWidth) {
            desiredX = (short) (mapWidth - Game.app.screenWidth);
            // In that case offsetX, set in load(), centres the map on screen instead.
            if (desiredX < 0)  // 地图比屏幕还窄时
                desiredX = 0;
        }
        if (desiredY < 0) {
            desiredY = 0;
        } else if (desiredY > mapHeight - Game.app.screenHeight) {
            desiredY = (short) (mapHeight - Game.app.screenHeight);
            if (desiredY < 0)
                desiredY = 0;
        }

        // X轴平滑移动（逐渐逼近目标位置）
        if (cameraX < desiredX && cameraX < mapWidth - Game.app.screenWidth) {
            // 向右移动
            cameraX += cameraSpeed;
            // Each call moves at most cameraSpeed; clamping to desiredX lets the camera land
            // exactly on the target. For example, camera 100, target 105, speed 8 gives 108, then
            // 105.
            if (cameraX > desiredX)
                cameraX = desiredX;  // 避免过冲
        } else if (cameraX > desiredX && cameraX > 0) {
            // 向左移动
            cameraX -= cameraSpeed;
            // The "cameraX > 0" guard stops a step once the camera already sits on the left edge.
            if (cameraX < desiredX)
                cameraX = desiredX;
        }

        // Y轴平滑移动（同X轴逻辑）
        if (cameraY < desiredY && cameraY < mapHeight - Game.app.screenHeight) {
            // The vertical step follows the same rule as the horizontal one, with the map's bottom
            // edge as the upper bound.
            cameraY += cameraSpeed;
            if (cameraY > desiredY)
                cameraY = desiredY;
        } else if (cameraY > desiredY && cameraY > 0) {
            cameraY -= cameraSpeed;
            if (cameraY < desiredY)
                cameraY = desiredY;
        }

        // 确定可视区域（地图小于屏幕时使用全图尺寸）
        viewWidth = Game.app.screenWidth <= mapWidth ? Game.app.screenWidth : mapWidth;
        // The visible size is the smaller of screen and map, so a small map is shown whole and
        // centred by the offsets.
        viewHeight = Game.app.screenHeight <= mapHeight ? Game.app.screenHeight : mapHeight;

        // 通知地图和建筑层更新可视区域
        if (tileMap != null)
            tileMap.setView(cameraX, cameraY, viewWidth, viewHeight);
        // Both layers get the same view; draw() passes them 0,0 and passes the camera position
        // only to Missions.
        if (GameManager.session != null)
            GameManager.session.setView(cameraX, cameraY, viewWidth, viewHeight);

        // 镜头到位后恢复流程
        if (snapPending && cameraX == desiredX && cameraY == desiredY) {
            // Needs an exact match on both axes, which the overshoot clamps above make reachable.
            Game.app.manager.world.setMode(0);
            snapPending = false;
        }

        // 更新所有敌人AI
        for (int i = 0; i < Enemy.enemies.size(); i++) {// 遍历敌人列表
            ((Enemy) Enemy.enemies.elementAt(i)).updateAi();// 更新敌人AI
        }

        // 更新NPC AI
        NpcManager.updateAi();// 更新NPC AI
        NpcManager.updateActions();// 更新NPC动作组

        // 每3帧更新一次建筑层
        if (Game.app.frame % 3 == 0)
            GameManager.session.update();

        // 更新玩家
        BattleState.hero.updateHero();

        // 检查场景敌人是否已清空，触发出口通道
        if (stageController.state == 3) {
            // Becomes true when the hero stands in an exit area that already warned, so the
            // warning flag survives this frame.
            boolean stillInTrigger = false;
            for (int i = 0; triggerAreas != null && i < triggerAreas.length; i++) {
                // 检查玩家是否在触发区域内
                if (AnimationLoader.overlaps(BattleState.hero.getActionRect(1), triggerAreas[i])) {
                    // After one warning, standing in any exit area does nothing until the hero
                    // leaves them all; the break skips the remaining areas.
                    if (enemyClearWarned) {
                        stillInTrigger = true;
                        break;
                    }

                    // 查找匹配的连接配置
                    int targetExit = 1 + i;
                    // Looks up exit number i + 1 for the current scene; the first matching
                    // connection row wins.
                    for (int i3 = 0; i3 < connections.length; i3++) {
                        if (connections[i3][0] == currentSceneId && connections[i3][1] == targetExit) {
                            // 场景内仍有敌人时不能离开
                            if (Game.app.manager.world.enemiesRemaining) {
                                // With the hint off the exit is only blocked: no message and no
                                // flag, so the check repeats every frame.
                                if (GameManager.clearHintEnabled) {
                                    // Puts the hero into action 0 before the message box appears.
                                    BattleState.hero.setAction((byte) 0);
                                    MessageBox.show("先消灭场景里的全部敌人！");
                                    enemyClearWarned = true;
                                    stillInTrigger = true;
                                }
                                // Stops scanning connections; the outer loop still checks the
                                // remaining exit areas this frame.
                                break;
                            }

                            // 执行场景切换
                            changeScene(new short[]{connections[i3][2], connections[i3][3]});
                            // changeScene only records the target and starts loading; the scene
                            // itself changes in load().
                            break;
                        }
                    }
                }
            }

            // 离开触发区域后重置警告状态
            if (enemyClearWarned && !stillInTrigger) {
                // Clears the warning once the hero is in no exit area, so returning shows the
                // message again.
                enemyClearWarned = false;
            }
        }

        // 震动效果更新（每3帧）
        if (Game.app.frame % 3 == 0) {
            // Runs every third frame: each step writes pattern[shakeIndex] with the mode's sign
            // into shakeX, shakeY or both, then advances the index.
            if (shakeActive) {
                // 根据震动模式设置偏移
                if (shakeMode == 0) {
                    // Y轴正向
                    shakeY = (byte) shakePattern[shakeIndex];
                } else if (shakeMode == 1) {
                    // Y轴负向
                    shakeY = (byte) -shakePattern[shakeIndex];
                } else if (shakeMode == 2) {
                    // X轴负向
                    shakeX = (byte) -shakePattern[shakeIndex];
                } else if (shakeMode == 3) {
                    // X轴正向
                    shakeX = (byte) shakePattern[shakeIndex];
                } else if (shakeMode == 4) {
                    // X负向 Y正向
                    shakeX = (byte) -shakePattern[shakeIndex];
                    // Single-axis modes (0 to 3) leave the other offset at its previous value.
                    shakeY = (byte) shakePattern[shakeIndex];
                } else if (shakeMode == 5) {
                    // X正向 Y负向
                    shakeX = (byte) shakePattern[shakeIndex];
                    shakeY = (byte) -shakePattern[shakeIndex];
                } else if (shakeMode == 6) {
                    // X负向 Y负向
                    shakeX = (byte) -shakePattern[shakeIndex];
                    shakeY = (byte) -shakePattern[shakeIndex];
                } else if (shakeMode == 7) {
                    // X正向 Y正向
                    shakeX = (byte) shakePattern[shakeIndex];
                    shakeY = (byte) shakePattern[shakeIndex];
                }

                // 震动播放完成重置
                shakeIndex++;
                // After the last value both offsets and the pattern are cleared, so the next
                // shake() call must pass a fresh pattern.
                if (shakeIndex >= shakePattern.length) {
                    shakeIndex = 0;
                    shakeX = 0;
                    shakeY = 0;
                    shakePattern = null;
                    shakeActive = false;
                }
            }

            // 持续震动效果（循环震动）
            if (isShaking) {
                // Continuous shake toggles shakeY between 0 and 4 every third frame; any other
                // value, such as one left by a pattern, is kept as is.
                if (shakeY == 4) {
                    shakeY = 0;
                } else if (shakeY == 0) {
                    shakeY = 4;
                }
            }
        }

        // 更新按键提示
        InputHints.update();
    }

    /**
     * 总绘制方法
     * 根据游戏状态实时刷新画面，注意绘制的顺序性
     */
    public final void draw(Graphics graphics) {
        // 设置裁剪区域，限制绘制在可视区域内
        AnimationLoader.setClip(graphics, offsetX + shakeX, offsetY + shakeY, Game.app.screenWidth - ((offsetX + shakeX) << 1), Game.app.screenHeight - ((offsetY + shakeY) << 1));

        // 平移坐标系，应用屏幕偏移和震动效果
        graphics.translate(offsetX + shakeX, offsetY + shakeY);

        // 绘制底层地板图块（背景层）
        if (tileMap != null)
            tileMap.drawLower(graphics, 0, 0);

        // Missions receive the camera position, while the tile map and building layer are drawn at
        // 0,0 and use the view set in update().
        Missions.drawLower(graphics, cameraX, cameraY);

        // 绘制建筑层
        if (GameManager.session != null)
            GameManager.session.drawLower(graphics, 0, 0);

        // Upper mission parts go between the building's lower pass and the upper tiles.
        Missions.drawUpper(graphics, cameraX, cameraY);

        // 绘制上层图块
        if (tileMap != null)
            tileMap.drawUpper(graphics, 0, 0);

        // 动画特效
        {
            // Effects are placed in map coordinates, so the origin moves back by the camera here
            // and is restored after the loop.
            short baseX = cameraX;
            short baseY = cameraY;
            graphics.translate(-baseX, -baseY);

            // The loop also checks effectSprites for null on each pass, because removing the last
            // effect can leave the array empty or null.
            for (int i = 0; effectSprites != null && i < effectSprites.length; i++) {
                if (effectSprites[i] == null)
                    continue;

                // 实例绘制
                effectSprites[i].paint(graphics);

                // 每2帧推进一次
                if (Game.app.frame % 2 == 0) {
                    // Advances every second frame, so a 10-row animation takes about 20 frames per
                    // play.
                    effectSprites[i].advance(false);

                    // 播放到最后一帧
                    if (effectSprites[i].getRow() >= effectSprites[i].getRowLength() - 1) {
                        // On the last row one repeat is used and the row rewinds; for example,
                        // repeatCount 2 plays the animation twice before it is removed.
                        effectRepeats[i]--;// 剩余次数减一
                        effectSprites[i].setRow(0);// 重置帧至 0
                        if (effectRepeats[i] <= 0) {// 播完移除
                            // Both parallel arrays shrink at the same index, and i steps back so
                            // the element that moved into slot i is not skipped.
                            effectSprites = Config.remove(effectSprites, i);// 移除动画
                            effectRepeats = Config.remove(effectRepeats, i);// 移除数据
                            i--;
                            // Sets world mode 2 each time an effect finishes all its repeats.
                            Game.app.manager.world.setMode(2);
                        }
                    }
                }
            }

            // Restores the origin so the building layer below is again drawn at 0,0.
            graphics.translate(baseX, baseY);
        }

        // 绘制建筑层其余部分
        if (GameManager.session != null)
            GameManager.session.drawMiddle(graphics, 0, 0);

        if (GameManager.session != null)
            GameManager.session.drawUpper(graphics, 0, 0);

        // 绘制地图遮罩区域
        {
            // Masks are also in map coordinates, so the same camera shift applies.
            short baseX = cameraX;
            short baseY = cameraY;
            graphics.translate(-baseX, -baseY);

            graphics.setColor(0x000000);

            // Layer-4 rectangles are always filled black.
            for (int i = 0; blockRects != null && i < blockRects.length; i += 4) {
                graphics.fillRect(blockRects[i], blockRects[i + 1], blockRects[i + 2], blockRects[i + 3]);
            }

            // 获取玩家碰撞箱
            short[] charBox = BattleState.hero.getActionRect(1);
            // getActionRect may return a shared array, so the X values copied below can also
            // change what later callers of getActionRect(1) see in the same frame.
            short[] skillBox = BattleState.hero.getActionRect(2);
            // Combines box 2's horizontal extent with box 1's vertical extent before the overlap
            // test.
            if (charBox != null && skillBox != null) {
                // 将第2类碰撞箱的X轴范围赋值给脚底碰撞箱
                charBox[0] = skillBox[0];
                charBox[2] = skillBox[2];
            }

            // 与玩家不重叠的区域才填充
            for (int i = 0; obstacleRects != null && i < obstacleRects.length; i += 4) {
                // Builds a four-element {x, y, w, h} array because overlaps compares two such
                // arrays.
                short[] obstacleBox = new short[]{
                        obstacleRects[i], obstacleRects[i + 1], obstacleRects[i + 2], obstacleRects[i + 3]
                };

                // Obstacles that touch this box stay unpainted, so the hero is not hidden behind
                // them.
                if (!AnimationLoader.overlaps(charBox, obstacleBox)) {
                    graphics.fillRect(obstacleRects[i], obstacleRects[i + 1], obstacleRects[i + 2], obstacleRects[i + 3]);
                }
            }

            // Restores the origin to the shifted, shaken scene origin before NPCs are drawn.
            graphics.translate(baseX, baseY);
        }

        // 绘制NPC
        NpcManager.draw(graphics, cameraX, cameraY);

        // 播放过场动画
        if (cutscene != null) {
            // The cutscene uses map coordinates and advances every frame with advance(true).
            int baseX = cameraX, baseY = cameraY;
            graphics.translate(-baseX, -baseY);
            cutscene.paint(graphics);
            cutscene.advance(true);
            graphics.translate(baseX, baseY);

            // 按键间隔过长时重置按键顺序
            if (cutsceneKeyTime > 0 && System.currentTimeMillis() - cutsceneKeyTime >= 399) {
                // Zeroing the time also stops this check from running again until the next key
                // matches.
                cutsceneKeyTime = 0;
                cutsceneKeyIndex = 0;
            }
        }

        // 恢复坐标系，准备绘制游戏 UI
        graphics.translate(-offsetX - shakeX, -offsetY - shakeY);

        // 重置裁剪区域
        AnimationLoader.resetClip(graphics);

        // 调试框
        if (DebugFlags.debugMode) {
            // The debug overlay re-applies offset and camera without shake, so boxes line up with
            // map coordinates.
            graphics.translate(offsetX, offsetY);
            graphics.translate(-cameraX, -cameraY);

            if (tileMap != null)
                tileMap.drawDebug(graphics);

            // 出口区域
            graphics.setColor(0x7DF674);
            // Exit areas are outlined in green in map coordinates.
            for (int i = 0; triggerAreas != null && i < triggerAreas.length; i++) {
                graphics.drawRect(triggerAreas[i][0], triggerAreas[i][1], triggerAreas[i][2], triggerAreas[i][3]);
            }

            // 事件调试框
            {
                EventSystem worldView = stageController.world;

                if (DebugFlags.debugMode) {
                    for (int i = 0; worldView.events != null && i < worldView.events.length; i++) {

                        // 条件满足时红色，否则白色
                        if (Config.containsAny(BattleState.taskFlags, worldView.events[i].requiredFlags)) {
                            graphics.setColor(0xEE0000);
                        } else {
                            graphics.setColor(0xffffff);
                        }

                        // 绘制事件边界矩形
                        graphics.drawRect(worldView.events[i].bounds[0], worldView.events[i].bounds[1], worldView.events[i].bounds[2], worldView.events[i].bounds[3]);
                        // 绘制事件 ID
                        graphics.drawString("" + worldView.events[i].id, worldView.events[i].bounds[0],
                                worldView.events[i].bounds[1], graphics.LEFT | graphics.TOP);
                    }
                }
            }

            GameManager.session.drawDebug(graphics);

            // Undoes the camera and offset shift so the scene id is drawn in screen coordinates.
            graphics.translate(cameraX, cameraY);
            graphics.translate(-offsetX, -offsetY);

            // 场景信息
            graphics.setColor(0x00ff00);
            graphics.drawString("场景：" + currentSceneId, Game.app.screenWidth / 2, Game.app.screenHeight / 2, graphics.HCENTER | graphics.TOP);

        }

        // 小地图雷达
        drawRadar(graphics);

        {
            // Each HUD block below is shown only when its BattleState flag is set.
            if (BattleState.canOpenMainMenu) {

                graphics.setColor(0xffffff);
                graphics.drawString("菜单", 2, Game.app.screenHeight - 2, graphics.LEFT | graphics.BOTTOM);
            }
            if (BattleState.canUseMedicine) {
                graphics.drawImage(menuButton, shortCutBgX, shortCutBgY, graphics.RIGHT | graphics.BOTTOM);
                // An item id of 0 or less means no shortcut item is assigned.
                if (BattleState.hero.getShortcutItemId() > 0) {
                    // 获取道具表索引
                    short propsIndex = GameData.indexOfShort(GameData.itemIds, BattleState.hero.getShortcutItemId());
                    // The last argument tells drawIcon whether any stock remains.
                    StatusBar.drawIcon(graphics, GameData.itemIcons[propsIndex], shortCutIconX, shortCutIconY, graphics.RIGHT | graphics.BOTTOM,
                            Inventory.getStock(BattleState.hero.getShortcutItemId()) > 0);
                    AnimationLoader.drawNumber(graphics, (byte) 1, Inventory.getStock(BattleState.hero.getShortcutItemId()), shortCutCountX, shortCutCountY, graphics.RIGHT | graphics.BOTTOM);
                }
            }
            if (BattleState.canSwapWeapon && BattleState.hero.getCurrentWeapon() != null) {
                //武器使用区域
                {
                    short ammoDisplayX = ammoX;
                    short ammoDisplayY = ammoY;
                    Entity weaponInstance = BattleState.hero.getCurrentWeapon();
                    // Weapons of type 1 skip the ammo and reload UI; other types are cast to
                    // Firearm.
                    if (weaponInstance.type != 1) {

                        // 转换为枪械类型访问
                        Firearm firearmInstance = (Firearm) weaponInstance;
                        short currentMagazine = firearmInstance.getAmmo();
                        short reserveAmmo = Inventory.getStock(firearmInstance.getWeaponId());
                        // Lays out right to left from ammoX: reserve count, then slash, then
                        // magazine count. For example, reserve 120 (3 digits) with digit width 7
                        // gives slashX = ammoX - 21 and magazineX = ammoX - 28.
                        short slashX = (short) (ammoDisplayX - Config.digitCount(reserveAmmo) * AnimationLoader.digitWidth);
                        short magazineX = (short) (slashX - AnimationLoader.digitWidth);

                        // While reloading, the text replaces all three ammo parts at the bottom
                        // edge.
                        if (firearmInstance.isReloading()) {
                            graphics.setColor(0xffffff);
                            graphics.drawString("reloading", ammoDisplayX, Game.app.screenHeight - 1, graphics.RIGHT | graphics.BOTTOM);
                        } else {
                            AnimationLoader.drawNumber(graphics, (byte) 1, reserveAmmo, ammoDisplayX, ammoDisplayY,
                                    graphics.RIGHT | graphics.BOTTOM);
                            AnimationLoader.drawSymbol(graphics, (byte) 1, 10, slashX, ammoDisplayY,
                                    graphics.RIGHT | graphics.BOTTOM);
                            AnimationLoader.drawNumber(graphics, (byte) 1, currentMagazine, magazineX, ammoDisplayY,
                                    graphics.RIGHT | graphics.BOTTOM);
                        }


                        // 绘制换弹按钮
                        graphics.drawImage(reloadButton, reloadButtonX, Game.app.screenHeight,
                                graphics.BOTTOM | graphics.HCENTER);

                    }

                    // 根据武器置换状态显示不同内容
                    if (!weaponSwapActive && !weaponSwapOpen) {
                        // 显示当前武器图标
                        Config.drawImageRegion(graphics, weaponIcons, weaponIcons.getWidth(), weaponIcons.getHeight() / 3,
                                weaponInstance.iconIndex, weaponIconX, weaponIconY, graphics.RIGHT | graphics.TOP);
                    } else {
                        // 显示武器置换面板
                        drawWeaponSwap(graphics);
                    }
                }
            }
        }
        //  绘制消息提示
        drawMessages(graphics);

//      绘制屏幕边缘闪烁
        if (flashPending) {
            graphics.setColor(flashColor);

            // 外环
            AnimationLoader.drawRect(graphics, 0, 0, Game.app.screenWidth, Game.app.screenHeight);
            // 中环
            AnimationLoader.drawRect(graphics, 1, 1, Game.app.screenWidth - 2, Game.app.screenHeight - 2);
            // 内环
            AnimationLoader.drawRect(graphics, 2, 2, Game.app.screenWidth - 4, Game.app.screenHeight - 4);

            // Cleared after one paint, so each flash() call shows the border for a single frame.
            flashPending = false;
        }

        // 绘制状态栏
        if (BattleState.showStatusBar) {
            //玩家HP 左上
            StatusBar.drawProgressBar(graphics, BattleState.hero.stats[1], 0xff0000, BattleState.hero.stats[0], 0x480000,
                    2, hudTop + 2, StatusBar.scaleX(70));
            //玩家MP 左上
            StatusBar.drawProgressBar(graphics, BattleState.hero.stats[3], 0x19ABFD, BattleState.hero.stats[2], 0x00480F,
                    2, hudTop + 9, StatusBar.scaleX(70));

            //绘制血量文字 “当前/上限”
            {
                // stats[1] is the current value and stats[0] the maximum, as passed to the HP bar
                // above.
                int hp = BattleState.hero.stats[1];
                int maxHp = BattleState.hero.stats[0];
                int startX = 5;
                int startY = hudTop + 2 + 2;

                // The text reads current, separator, maximum; for example, hp 85 with digit width
                // 6 puts the separator at x 17 and the maximum at x 23.
                int hpDigitWidth = Config.digitCount(hp) * AnimationLoader.digitWidth;
                Config.digitCount(maxHp);
                int singleDigitWidth = AnimationLoader.digitWidth;

                AnimationLoader.drawNumber(graphics, (byte) 1, hp, startX, startY, graphics.LEFT | graphics.BOTTOM);
                AnimationLoader.drawSymbol(graphics, (byte) 1, 10, startX + hpDigitWidth, startY, graphics.LEFT | graphics.BOTTOM);
                AnimationLoader.drawNumber(graphics, (byte) 1, maxHp, startX + hpDigitWidth + singleDigitWidth, startY, graphics.LEFT | graphics.BOTTOM);
            }

            // 积分显示
            AnimationLoader.drawOutlinedText(graphics, "挑战积分：" + Challenge.getScore(), 0, scoreY, 0xC1EAFF, 0x191B1D, 20);


            // The key hints share the status-bar gate.
            InputHints.draw(graphics, 0, hintsY);
        }

        // The countdown exists only while sceneDuration is positive.
        int count = GameManager.sceneDuration;
        if (count > 0) {

            long timing = System.currentTimeMillis();

            // 计算倒计时框尺寸
            int baseW = AnimationLoader.bigDigitWidth * 5 + 10;
            int baseH = AnimationLoader.bigDigitHeight + 10;

            // 计算绘制坐标
            int tx = Game.app.screenWidth - baseW / 2 - 5;
            int ty = baseH / 2 + 5;

            int pieceX = tx - baseW / 2;
            int pieceY = ty - baseH / 2;
            //绘制倒计时
            {
                // dt is the milliseconds left in the current second (1 to 1000); timeRatio is that
                // in hundredths (0 to 100).
                int dt = 1000 - (int) ((timing - GameManager.sceneStartTime) % 1000);
                int timeRatio = dt / 10;
                // Example: duration 30 and 2300 ms elapsed give dt 700, timeRatio 70, and leftTime
                // = 30 - 2 - 1 = 27; when timeRatio is 0, 2 is taken off instead of 1.
                int leftTime = (int) (GameManager.sceneDuration - (timing - GameManager.sceneStartTime) / 1000 - (timeRatio > 0 ? 1 : 2));
                // A negative leftTime near the end hides the box while the expiry check below
                // still runs.
                if (leftTime >= 0) {

                    graphics.setColor(0x811515);
                    graphics.fillRect(pieceX, pieceY, baseW, baseH);

                    // 主框线
                    graphics.setColor(0xDA0205);
                    AnimationLoader.drawRect(graphics, pieceX, pieceY, baseW, baseH);

                    // 内部框
                    graphics.setColor(0xFEB6B7);
                    AnimationLoader.drawRect(graphics, pieceX + 1, pieceY + 1, baseW - 2, baseH - 2);

                    // 绘制分隔符
                    AnimationLoader.drawSymbol(graphics, (byte) 4, 10, tx, ty, graphics.VCENTER | graphics.HCENTER);

                    // 绘制剩余秒数
                    AnimationLoader.drawNumber(graphics, (byte) 4, leftTime, tx - AnimationLoader.bigDigitWidth / 2, ty,
                            graphics.VCENTER | graphics.RIGHT);

                    // 绘制百分秒
                    AnimationLoader.drawNumber(graphics, (byte) 4, timeRatio, tx + AnimationLoader.bigDigitWidth / 2, ty,
                            graphics.VCENTER | graphics.LEFT);
                }
            }

            // 检查计时器是否结束
            long elapsed = timing - GameManager.sceneStartTime;
            // Multiplied as ints before widening to long.
            long totalMs = GameManager.sceneDuration * 1000;
            if (elapsed >= totalMs) {

                // On expiry, state is reset and the configured countdown action runs; world mode 0
                // is set after it.
                GameManager.resetAll();
                EventSystem.run(GameManager.countdownAction);

                Game.app.manager.world.setMode(0);
            }
        }

        // 字幕
        GameManager.drawSubtitles(graphics);

        //  绘制一次性动画
        drawEffects(graphics);
    }

    /**
     * 开启过场动画
     *
     * @param cutsceneFile 动画文件
     * @param x            位置X
     * @param y            位置Y
     * @param keys         结束动画所需的按键序列
     */
    public static void startCutscene(String cutsceneFile, int x, int y, int[] keys) {
        // Replaces any running cutscene; draw() paints it and handleCutsceneKey ends it once the
        // key sequence is complete.
        cutscene = AnimationLoader.load((LevelCursor) null, cutsceneFile, -1, true);
        // 设置位置
        cutscene.setPosition(x, y);
        // 设置可结束的动画序列
        cutsceneKeys = keys;
        // 开启
        cutsceneActive = true;
    }

    /**
     * 过场动画中的按键序列匹配
     *
     * @param key
     */
    public static boolean handleCutsceneKey(int key) {
        // Returns whether a cutscene is still active after this key.
        if (cutsceneActive) {
            // Only the next expected key advances; other keys leave progress alone until the 399
            // ms timeout in draw() resets it.
            if (key == cutsceneKeys[cutsceneKeyIndex]) {
                cutsceneKeyTime = System.currentTimeMillis();
                cutsceneKeyIndex++;
            }

            // 序列匹配完 恢复状态
            if (cutsceneKeyIndex > cutsceneKeys.length - 1) {
                // Clears all cutscene state so the next startCutscene begins from the first key.
                cutsceneActive = false;
                cutscene = null;
                cutsceneKeys = null;
                cutsceneKeyTime = 0;
                cutsceneKeyIndex = 0;
                Game.app.manager.world.setMode(0);
            }
        }
        return cutsceneActive;
    }

    /**
     * 添加画面闪烁效果（固定颜色，参数不参与）
     *
     * @param color
     */
    public final void flash(int color) {
        // The border is painted on the next draw() only.
        flashColor = 0x9C0000;
        flashPending = true;
    }

    /**
     * 添加消息
     *
     * @param message
     */
    public final void addMessage(String message, int type) {
        // Each message starts with timer 10; drawMessages lowers it every fifth frame and removes
        // it on the tick after zero, about 55 frames in all.
        if (message != null) {
            messages = Config.append(messages, message);
            messageTimers = Config.append(messageTimers, 10); // 默认计时器
            messageTypes = Config.append(messageTypes, type);
        } else {
            // Only reached for a null message.
            System.out.println("物品提示加入失败： " + message);
        }
    }

    /**
     * 绘制消息区域
     */
    private void drawMessages(Graphics graphics) {
        if (messages != null) {
            short i = 0;
            while (messages != null && i < messages.length) {
                // 计算消息位置
                short messageY = (short) (Config.lineHeight * (messages.length - 1 - i));
                // 计算消息起点
                int startY = chatHeight - Config.lineHeight - messageY;

                // 判断是否在显示区域并且为最后4条消息
                if (startY >= 0 && i >= messages.length - 1 - 3) {
                    // 绘制消息背景，计时器越大叠加越深
                    if (Config.fancyMessages) {
                        // The translucent bar is painted once per remaining timer tick, so it
                        // fades as the timer falls.
                        for (int j = 0; j < messageTimers[i]; j++) {
                            AnimationLoader.fillAlphaRect(graphics, 0, chatY + chatHeight - Config.lineHeight - messageY,
                                    Config.font.stringWidth(messages[i]) + 4, Config.lineHeight, 0x1B2327, 20);
                        }
                    }

                    // 计时器大于等于2时绘制消息文字
                    if (messageTimers[i] >= 2) {
                        // 设置消息颜色
                        if (Config.fancyMessages) {
                            // Types other than 0 and 1 keep whatever colour was last set.
                            if (messageTypes[i] == 0) {
                                graphics.setColor(0x98B8C8); // 0
                            } else if (messageTypes[i] == 1) {
                                graphics.setColor(0xC89898); // 1
                            }
                        } else {
                            if (messageTypes[i] == 0) {
                                graphics.setColor(0x93CBE5); // 0
                            } else if (messageTypes[i] == 1) {
                                graphics.setColor(0xE88888); // 1
                            }
                        }

                        // 绘制消息文字
                        graphics.drawString(
                                messages[i],
                                2,
                                chatY + chatHeight - messageY,
                                graphics.LEFT | graphics.BOTTOM
                        );
                    }
                }

                // 消息生命周期管理
                boolean removeMessage = false;
                // Timers tick only on every fifth frame; a zero timer is removed on its next tick.
                if (Game.app.frame % 5 == 0) {
                    if (messageTimers[i] > 0) {
                        // 递减计时器
                        messageTimers[i]--;
                    } else {
                        // 移除过期消息
                        messages = Config.remove(messages, i);
                        messageTimers = Config.remove(messageTimers, i);
                        messageTypes = Config.remove(messageTypes, i);
                        removeMessage = true;
                    }
                }

                // 仅在未移除消息时才执行索引递增
                if (!removeMessage) {
                    i++;
                }
            }
        }
    }

    /**
     * 触发武器置换功能
     * 检查武器状态后启动武器置换流程
     */
    public final void startWeaponSwap() {
        // 检查是否已在显示武器置换界面
        if (weaponSwapOpen) return;

        // 验证主角是否装备有武器
        if (BattleState.hero.getCurrentWeapon() != null) {
            // 获取可用武器列表
            Entity[] availableWeapons = Entity.list(Entity.ownedIds());
            // At least two owned weapons are needed, because the swap always equips the second
            // entry of the list.
            if (availableWeapons == null || availableWeapons.length < 2) {
                addMessage("没有其他可用武器", 1);
                return;
            }

            // 初始化武器置换界面参数
            weaponSwapOpen = true;
            weaponSwapActive = true;
            // The one-second delay before the list collapses counts from here.
            weaponSwapStart = System.currentTimeMillis();
            swapScroll = 0;
        } else {
            System.out.println("当前使用武器为空");
        }
    }

    /**
     * 绘制武器置换界面
     */
    private void drawWeaponSwap(Graphics graphics) {
        // 获取可用武器列表
        Entity[] availableWeapons = Entity.list(Entity.ownedIds());

        // 基础位置参数
        short startY = weaponIconY;
        // One icon's height; the list stacks upward from weaponIconY, one icon per entry, and
        // swapScroll hides entries from the top of the stack.
        int iconHeight = weaponIcons.getHeight() / 3;

        // The whole list moves by swapOffsetY while the animation runs.
        graphics.translate(0, swapOffsetY);

        // 绘制可见武器（考虑滚动偏移）
        for (int i = 0; i < availableWeapons.length - swapScroll; i++) {
            // 绘制武器图标
            Config.drawImageRegion(graphics, weaponIcons,
                    weaponIcons.getWidth(),
                    weaponIcons.getHeight() / 3,
                    availableWeapons[i].iconIndex,
                    weaponIconX,
                    startY - iconHeight * i,
                    graphics.RIGHT | graphics.TOP
            );

            // 高亮索引处再绘制一次
            if (i == swapHighlight) {
                Config.drawImageRegion(graphics, weaponIcons,
                        weaponIcons.getWidth(),
                        weaponIcons.getHeight() / 3,
                        availableWeapons[i].iconIndex,
                        weaponIconX,
                        startY - iconHeight * i,
                        graphics.RIGHT | graphics.TOP
                );
            }
        }

        // Undoes the list shift before the animation and collapse logic.
        graphics.translate(0, -swapOffsetY);

        // 武器置换动画
        if (weaponSwapOpen && Game.app.frame % 2 == 0) {
            // Phases advance on even frames; the offsets -1, +11, +7, -1 add up to 16 before phase
            // 4 resets everything to 0.
            if (swapPhase == 0) {
                // 向上移动
                swapOffsetY -= 1;
                swapPhase++;
            } else if (swapPhase == 1) {
                // 设置高亮位置
                swapHighlight = 1;
                swapOffsetY += 11;
                swapPhase++;
            } else if (swapPhase == 2) {
                // 移至新位置
                swapOffsetY += 7;
                swapPhase++;
            } else if (swapPhase == 3) {
                // 回归原位
                swapOffsetY -= 1;
                swapPhase++;
            } else if (swapPhase == 4) {
                // 动画完成，重置状态
                weaponSwapOpen = false;
                swapOffsetY = 0;
                swapPhase = 0;
                swapHighlight = 0;

                // 执行武器置换
                BattleState.hero.setNextWeapon(availableWeapons[1]);
                BattleState.hero.equipWeapon(availableWeapons[1]);
            }
        }

        // 武器列表收起（1秒后开始）
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - weaponSwapStart;

        // After one second, each even frame hides one more icon; when at most one is left,
        // weaponSwapActive turns off and draw() shows the single icon again.
        if (elapsedTime >= 1000 && Game.app.frame % 2 == 0) {
            if (availableWeapons.length - swapScroll > 0) {
                swapScroll++;
                if (availableWeapons.length - swapScroll <= 1) {
                    // 只剩一把武器，停止显示
                    weaponSwapActive = false;
                }
            } else {
                // 重置滚动状态
                weaponSwapStart = 0;
                swapScroll = 0;
            }
        }
    }

    /**
     * 处理屏幕点击事件
     * 根据点击位置转发对应按键
     */
    public final void pointerPressed(int x, int y) {
        // 检查是否点击了右上角雷达区域
        if (AnimationLoader.isInside(x, y, new short[]{
                (short) (Game.app.screenWidth - buttonSize), 0, (short) buttonSize, (short) buttonSize})) {
            // The top-right square, buttonSize wide where the radar sits, sends a key code to the
            // controller; the method returns so the other buttons are not tested.
            stageController.onKeyInput(49);
            return;
        }

        // 检查是否点击了快捷键按钮
        if (AnimationLoader.isInside(x, y, new short[]{
                (short) (shortCutBgX - menuButton.getWidth() - 30),
                (short) (shortCutBgY - menuButton.getHeight()),
                (short) (menuButton.getWidth() + 30),
                (short) menuButton.getHeight()})) {
            // The hit area reaches 30 px left of the shortcut image, whose bottom-right corner is
            // at shortCutBgX and shortCutBgY.
            stageController.onKeyInput(55);
            return;
        }

        // 检查是否点击了换弹按钮
        if (AnimationLoader.isInside(x, y, new short[]{
                (short) (reloadButtonX - reloadButton.getWidth() / 2),
                (short) (Game.app.screenHeight - reloadButton.getHeight() - 30),
                (short) reloadButton.getWidth(),
                (short) (reloadButton.getHeight() + 30)})) {
            // The hit area reaches 30 px above the reload image, which is centred on reloadButtonX
            // at the bottom edge.
            stageController.onKeyInput(57);
        }
    }

    /**
     * 绘制死亡界面
     * 使用死亡动画和菜单选项
     */
    public final void drawDeath(Graphics graphics) {
        // 清屏
        graphics.setColor(0x000000);
        // The death screen starts from black each frame, and only the hero is drawn over it.
        graphics.fillRect(0, 0, Game.app.screenWidth, Game.app.screenHeight);

        // 绘制角色
        graphics.translate(offsetX + shakeX, offsetY + shakeY);
        // The hero is drawn in map coordinates with the same offset and shake as the scene.
        graphics.translate(-cameraX, -cameraY);
        BattleState.hero.draw(graphics);
        graphics.translate(cameraX, cameraY);
        graphics.translate(-offsetX - shakeX, -offsetY - shakeY);

        // 死亡状态处理
        if (deathState == 0) {
            // 等待倒地动画播放完成
            if (BattleState.hero.cursor.getRow() >= BattleState.hero.cursor.getRowLength() - 1) {
                // Runs once, when the hero's current animation reaches its last row.
                Game.app.playSound(35);

                // 初始化死亡动画
                deathAnimation = AnimationLoader.load(deathAnimation,
                        "/battle/died.av", -1, true);
                // The death animation is centred horizontally, a third of the way down the screen.
                deathAnimation.setPosition(Game.app.screenWidth / 2, Game.app.screenHeight / 3);

                // 死亡选项
                String[] deathOptions = new String[]{
                        "原地复活", "上传积分", "重新开始", "回主菜单"
                };
                // Without revive, the first option is removed, leaving three.
                if (!GameData.reviveEnabled) {
                    deathOptions = Config.remove(deathOptions, 0);
                }
                // A new menu is built on each death, so the cursor starts fresh.
                deathMenu = new OptionMenu(deathOptions);

                // Moves to state 1 so this setup runs once.
                deathState++;
            }
        }
        // 死亡动画播放状态
        else if (deathState == 1 || deathState == 2) {
            // The animation stays hidden while reviving, in both state 1 and state 2.
            if (!GameManager.reviving) {
                deathAnimation.paint(graphics);
            }

            if (deathState == 1) {
                // 播放死亡动画
                if (Game.app.frame % 2 == 0) {
                    // Advances every second frame.
                    deathAnimation.advance(false);
                }

                // 检查动画是否播放完成
                if (deathAnimation.getRow() >= deathAnimation.getRowLength() - 1) {
                    // On the last row the menu state begins.
                    deathState++;
                }
            }
            // 显示死亡菜单
            else {
                // 复活中则恢复流程
                if (GameManager.reviving) {
                    // In state 2, revival returns to world mode 0 without painting the menu.
                    Game.app.manager.world.setMode(0);
                    return;
                }

                // The menu draws over the finished death animation.
                deathMenu.paint(graphics);
            }
        }
    }

    /** 进入死亡界面 */
    public static void enterDeath() {
        Game.app.playSound(10);
        // Only changes state; drawDeath builds the animation and menu on later frames.
        Game.app.manager.subState = 4;
    }

    /**
     * 处理死亡界面按键事件
     */
    public final void deathKeyPressed(int keyCode) {
        // 仅在死亡菜单显示且未在复活时响应按键
        if (deathState == 2 && !GameManager.reviving) {
            // Keys count only while the menu is shown and no revive is under way; three key codes
            // confirm a choice.
            if (keyCode == KeyCodes.keyOk || keyCode == 8 || keyCode == 51) {
                // 原地复活
                if (deathMenu.getSelected().equals("原地复活")) {
                    stageController.execute(new Command(Command.REVIVE));
                    return;
                }

                // 读取存档
                if (deathMenu.getSelected().equals("读取存档")) {
                    return;
                }

                // 回到主菜单
                if (deathMenu.getSelected().equals("回主菜单")) {
                    Game.app.returnToMenu();
                    return;
                }

                // 上传积分
                if (deathMenu.getSelected().equals("上传积分")) {
                    // Only asks for confirmation here; the upload follows from the message box's
                    // answer.
                    MessageBox.show("上传积分成功将结束当前挑战，确定上传吗？", (byte) 5);
                    return;
                }

                // 重新开始
                if (deathMenu.getSelected().equals("重新开始")) {
                    Game.app.restart();
                    return;
                }
            } else if (keyCode == 1 || keyCode == 6) {
                // 上下移动选择菜单项
                deathMenu.moveCursor(keyCode, false);
            }
        }
    }

    /**
     * 清理死亡动画资源
     */
    final void clearDeath() {
        // deathState is nonzero only after the animation has been loaded, so this guard covers
        // every state past 0.
        if (deathAnimation != null) {
            deathAnimation = null;
            deathMenu = null;
            deathState = 0;
        }
    }

    /**
     * 绘制小地图雷达
     * 显示角色位置以及出口区域
     */
    private void drawRadar(Graphics graphics) {
        // Nothing is drawn unless the radar toggle is allowed; autoMode then picks the full radar
        // or only the corner icon.
        if (!BattleState.canToggleAuto) return;

        // 根据雷达展开状态绘制
        if (BattleState.autoMode) {
            // 计算雷达位置
            short radarX = (short) (Game.app.screenWidth - radarWidth - 3);
            // The radar sits 3 px from the top, inside a three-pixel border drawn at y 0, 1 and 2.
            short radarY = 3;

            // 收集角色位置（显示500ms，隐藏200ms）
            {
                // Dots are collected again only on switching to visible, so positions freeze for
                // 500 ms and then vanish for 200 ms.
                if (System.currentTimeMillis() - lastBlinkTime >= blinkInterval) {
                    blinkState = !blinkState;
                    if (blinkState) {
                        // 重置角色位置数据
                        radarDotColors = null;
                        radarDotX = null;
                        radarDotY = null;

                        // 收集所有角色位置
                        for (int i = 0; i < GameManager.session.actors.length; i++) {
                            Actor actor = GameManager.session.actors[i];
                            if (actor != null) {
                                int colorIndex = -1;

                                // 战斗角色
                                if (actor.type == 1) {
                                    // 根据阵营设置颜色
                                    BattleActor battleActor = (BattleActor) actor;
                                    // Only type-1 actors with one of the three camps get a dot.
                                    if (battleActor.camp == BattleActor.SIDE_PLAYER) {
                                        colorIndex = 0;
                                    } else if (battleActor.camp == BattleActor.SIDE_ENEMY) {
                                        colorIndex = 1;
                                    } else if (battleActor.camp == BattleActor.SIDE_NEUTRAL) {
                                        colorIndex = 2;
                                    }
                                }
                                // Arrays are appended together so every dot keeps its colour
                                // index.
                                if (colorIndex >= 0) {
                                    // 计算位置点
                                    radarDotColors = Config.append(radarDotColors, colorIndex);
                                    // Positions are divided by radarScale; for example, scale 10
                                    // and an actor at 350,120 give a dot 35,12 px from the radar
                                    // origin.
                                    radarDotX = Config.append(radarDotX, radarX + actor.posX / radarScale);
                                    radarDotY = Config.append(radarDotY, radarY + actor.posY / radarScale);
                                }
                            }
                        }

                        // The interval just set is the length of the phase that starts now.
                        blinkInterval = 500; // 显示时长

                    } else {
                        blinkInterval = 200; // 隐藏时长
                    }
                    // The next toggle is timed from here.
                    lastBlinkTime = System.currentTimeMillis();
                }
            }

            // 绘制雷达背景
            AnimationLoader.fillAlphaRect(graphics, radarX, radarY, radarWidth, radarHeight, 0xD4D4D4, 60);

            //绘制地图障碍
            drawRadarRects(graphics, tileMap.getRects(1), radarX, radarY, 0x5E5E5E);

            //绘制出口区域
            for (int i = 0; triggerAreas != null && i < triggerAreas.length; i++) {
                // Each exit area is one four-element rectangle, drawn in green.
                drawRadarRects(graphics, triggerAreas[i], radarX, radarY, 0x1FE047);
            }

            // 绘制闪烁点（角色位置）
            if (blinkState) {
                // Dots are painted only during the visible phase.
                for (int i = 0; radarDotX != null && radarDotY != null
                        && i < radarDotX.length; i++) {

                    // A dot is drawn only if it falls inside a buttonSize square at the radar
                    // origin.
                    if (AnimationLoader.overlaps(radarX, radarY, buttonSize, buttonSize,
                            radarDotX[i], radarDotY[i], 0, 0)) {
                        int dotColor = radarColors[radarDotColors[i]];
                        graphics.setColor(dotColor);
                        // A 3x3 block centred on the dot.
                        graphics.fillRect(radarDotX[i] - 1, radarDotY[i] - 1, 3, 3);
                    }
                }
            }

            // 绘制雷达边框
            graphics.setColor(0xFFF5D3);      // 最外层
            // Three nested outlines surround the radar, which starts at y 3.
            AnimationLoader.drawRect(graphics, radarX - 3, 0, radarWidth + 6, radarHeight + 6);

            graphics.setColor(0xD3CEBB);      // 第二层
            AnimationLoader.drawRect(graphics, radarX - 2, 1, radarWidth + 4, radarHeight + 4);

            graphics.setColor(0xFFF5D3);      // 最内层
            AnimationLoader.drawRect(graphics, radarX - 1, 2, radarWidth + 2, radarHeight + 2);

            // 绘制角标
            graphics.drawImage(minimapBg, Game.app.screenWidth, radarY + radarHeight + 2,
                    graphics.TOP | graphics.RIGHT);
            // Returns so the collapsed corner icon below is skipped; here the icon sits just below
            // the radar.
            return;
        }

        // 绘制角标
        graphics.drawImage(minimapBg, Game.app.screenWidth, 0,
                graphics.TOP | graphics.RIGHT);
    }

    /** 矩形数组等比缩小 绘制到雷达（Y方向固定从3开始） */
    private void drawRadarRects(Graphics graphics, short[] areas, int radarX, int radarY, int color) {
        // Draws the scaled rectangles in one colour; a null array draws nothing.
        if (areas != null) {
            graphics.setColor(color);
            // The limit length - 3 keeps i + 3 in range, so a trailing partial rectangle is
            // skipped.
            for (short i = 0; i < areas.length - 3; i += 4) {
                short areaX = (short) (radarX + areas[i] / radarScale);
                // The Y origin is fixed at 3, matching radarY in drawRadar.
                short areaY = (short) (3 + areas[i + 1] / radarScale);
                // 缩放区域
                short areaW = (short) (areas[i + 2] / radarScale
                        + (areas[i + 2] / radarScale > 0 ? 1 : 0));
                // Sizes that scale to a nonzero value get +1; for example, width 25 at scale 10
                // gives 2 + 1 = 3, and width 5 gives 0, drawn as 1.
                short areaH = (short) (areas[i + 3] / radarScale
                        + (areas[i + 3] / radarScale > 0 ? 1 : 0));

                // 至少绘制1像素
                graphics.fillRect(areaX, areaY, areaW == 0 ? 1 : areaW,
                        areaH == 0 ? 1 : areaH);
            }
        }
    }

    /**
     * 触发场景切换
     *
     * @param sceneData
     */
    public final void changeScene(short[] sceneData) {
        // A value of 1000 in either field marks "no target"; null or such data never starts a
        // load.
        if (sceneData != null && sceneData[0] != 1000 && sceneData[1] != 1000) {
            // Stored statically; load() reads it during the loading screen.
            pendingSceneData = sceneData;
            // Clears missions and the death screen before loading begins.
            prepareTransition();
            stageController.startLoading();
        } else {
            if (sceneData == null) {
                System.out.println("换场景数据为空");
            } else if (sceneData[0] != 1000 || sceneData[1] != 1000) {
                // Logged only when exactly one of the two fields is 1000.
                System.out.println("无效换场景碰撞框 错误码：" + sceneData[0]);
            }
        }
    }

    /**
     * 加载场景
     *
     * @param loadingScreen
     */
    public final void load(LoadingScreen loadingScreen) {
        // Progress values are fixed milestones that the loading screen shows.
        loadingScreen.setProgress(20);

//      没有待加载场景时使用默认场景
        if (pendingSceneData == null) {
            // Falls back to the start scene, and only then starts a challenge.
            pendingSceneData = GameData.startScene;// 默认场景
            Challenge.start();
        }

//      释放上一场景
        resetScene();
        // Collects garbage and pauses 200 ms after the old scene's objects are dropped, before new
        // ones load.
        try {
            System.gc();
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

//      根据当前场景编号从数组中找到对应的索引
        loadingScreen.setProgress(60);
        // sceneIds gives the index for the map and building files; sceneNumbers gives the index
        // for the portal table.
        short sceneIndex = GameData.indexOfShort(sceneIds, pendingSceneData[0]);
        short currentSceneNumIndex = GameData.indexOfShort(sceneNumbers, pendingSceneData[0]);
        // Portal numbers are 1-based in scene data.
        short toIndex = (short) (pendingSceneData[1] - 1);

        loadingScreen.setProgress(65);
//      读取场景传送数据并更新角色位置
        short tx = scenePortals[currentSceneNumIndex][toIndex][0];// 目标x坐标
        short ty = scenePortals[currentSceneNumIndex][toIndex][1];// 目标y坐标
        short direction = scenePortals[currentSceneNumIndex][toIndex][2];// 目标方向
        BattleState.hero.setPosition(tx, ty);// 更新角色位置
        // Only the first four directions are used, so larger stored values wrap.
        BattleState.hero.setDirection(direction % 4);// 更新角色方向
        BattleState.hero.setAction((byte) 0);// 重置角色动作
        // resetScene created a new session, so the hero must be registered again.
        GameManager.session.register(BattleState.hero);

        int[] frames = new int[]{
                0x00, 0x01, 0x04, 0x05, 0x08, 0x09, 0x0C, 0x0D, 0x10, 0x11,
                0x14, 0x15, 0x18, 0x19, 0x1c, 0x1d,
                0x24, 0x25, 0x2c, 0x2d, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35,
                0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d,
                0x40, 0x41, 0x42, 0x43, 0x44, 0x45,
                0x48, 0x49, 0x4a, 0x4b, 0x4c, 0x4d,
                0x50, 0x51, 0x52, 0x53, 0x54, 0x55,
                0x58, 0x59, 0x5a, 0x5b, 0x5c, 0x5d,
                0x60, 0x61, 0x62, 0x63, 0x64, 0x65,
                0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D,
                0x70, 0x71, 0x72, 0x73, 0x74, 0x75,
                0x78, 0x79, 0x7A, 0x7B, 0x7C, 0x7D,
                0x84, 0x85, 0x8C, 0x8D, 0x94, 0x95,
                0x9C, 0x9D, 0xA0, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5,
                0xA8, 0XA9, 0xAA, 0xAB, 0xAC, 0xAD,
                0XB0, 0XB1, 0XB2, 0XB3, 0XB4, 0XB5,
                0XB8, 0XB9, 0XBA, 0XBB
        };
        int[] mirroredFrames = new int[]{
                0x01, 0x00, 0x05, 0x04, 0x09, 0x08, 0x0D, 0x0C, 0x11, 0x10,
                0x15, 0x14, 0x19, 0x18, 0x1D, 0x1C,
                0x25, 0x24, 0x2D, 0x2C,
                0x32, 0x33, 0x30, 0x31, 0x35, 0x34,
                0x3A, 0x3B, 0x38, 0x39, 0x3D, 0x3C,
                0x42, 0x43, 0x40, 0x41, 0x45, 0x44,
                0x4A, 0x4B, 0x48, 0x49, 0x4D, 0x4C,
                0x52, 0x53, 0x50, 0x51, 0x55, 0x54,
                0x5A, 0x5B, 0x58, 0x59, 0x5D, 0x5C,
                0x62, 0x63, 0x60, 0x61, 0x65, 0x64,
                0x6A, 0x6B, 0x68, 0x69, 0x6D, 0x6C,
                0x72, 0x73, 0x70, 0x71, 0x75, 0x74,
                0x7A, 0x7B, 0x78, 0x79, 0x7D, 0x7C,
                0x85, 0x84, 0x8D, 0x8C,
                0x95, 0x94, 0x9D, 0x9C,
                0xA1, 0xA2, 0x9F, 0xA0, 0xA5, 0xA4,
                0xAA, 0xAB, 0xA8, 0xA9, 0xAC, 0xAB,
                0xB2, 0xB3, 0xB0, 0xB1, 0xB5, 0xB4,
                0xBA, 0xBB, 0xB8, 0xB9
        };

        (new Actor[1])[0] = BattleState.hero;

        // Enemy spawning below relies on the enemy list that resetScene has just replaced.
        loadingScreen.setProgress(75);

        // 读取当前场景的敌人刷新区
        short currentSceneWord = pendingSceneData[0];
        // Reads the "scene<id>:" to "scene<id>End" section of the spawn file; columns 2, 4, 6 and
        // 7 are used.
        String[][] lines = Config.parseTable(
                Config.readText("/bin/enemyarea.txt"),
                "scene" + currentSceneWord + ":",
                "scene" + currentSceneWord + "End",
                null, "\t"
        );

        // Each row pairs enemy groups with one spawn rectangle and optional role and scene
        // conditions.
        for (int i = 0; lines != null && i < lines.length; i++) {
            // 敌人队伍
            short[][] enemyGroups = Config.splitNested(lines[i][2], "|", ",");

            // 刷出区域
            short[] spawnArea = Config.splitShorts(lines[i][4], ",");

            // 刷出条件
            byte[] roleGroups = !lines[i][6].equals("0") ? Config.splitInts(lines[i][6], ",") : null;
            // A column holding "0" means "no condition" and becomes null.
            short[] sceneGroups = !lines[i][7].equals("0") ? Config.splitShorts(lines[i][7], ",") : null;

            // Both conditions are checked again for every group in the row.
            for (int j = 0; j < enemyGroups.length; j++) {
                // 满足角色条件
                boolean valid = true;
                // A non-null role list must contain the current role type.
                if (roleGroups != null && !Config.contains(roleGroups, BattleState.roleType))
                    valid = false;
                // 满足场景条件
                if (valid && !EventSystem.checkScenes(sceneGroups))
                    valid = false;
                // Groups that fail a condition spawn nothing.
                if (valid) {

                    // Each group is {enemy id, count}; a count of zero or less spawns nothing.
                    for (int k = 0; enemyGroups[j][1] > 0 && k < enemyGroups[j][1]; k++) {

                        // 在区域内随机生成
                        short generateX = (short) AnimationLoader.randomBetween(spawnArea[0], spawnArea[0] + spawnArea[2]);
                        // Each enemy is placed at random inside the {x, y, w, h} spawn rectangle.
                        short generateY = (short) AnimationLoader.randomBetween(spawnArea[1], spawnArea[1] + spawnArea[3]);

                        Enemy enemy = new Enemy(
                                enemyGroups[j][0],  // 敌人ID
                                generateX,          // 生成位置X轴
                                generateY,          // 生成位置Y轴
                                AnimationLoader.randomBetween(0, 3),
                                0
                        );
                        // 将敌人添加到敌人列表中
                        Enemy.addEnemy(enemy);
                    }
                }
            }
        }

//      根据场景编号获取建筑文件
        int numIndex = GameData.indexOfShort(sceneIds, pendingSceneData[0]);
        // An empty building file name skips the building load, leaving the empty session from
        // resetScene.
        if (!"".equals(buildingFiles[numIndex])) {
            // 初始化建筑层
            GameManager.session.setRoleType(BattleState.roleType);

            // Role type and task flags go to the session before its load.
            GameManager.session.setTaskFlags(BattleState.taskFlags);

            // The building file name is wrapped in the "/building/" folder and ".dat" extension.
            GameManager.session.load(
                    "/building/" + buildingFiles[numIndex] + ".dat",
                    "/sprite/",

                    "/sprite/pics"
            );
        }

        // The map loads after the building layer but before the camera setup, which needs its
        // size.
        loadingScreen.setProgress(80);
//      加载对应的地图文件
        tileMap = new TileMap();
        // The map file is chosen through the sceneIds index.
        tileMap.load("/map/" + mapFiles[sceneIndex]);// 从文件加载地图
        tileMap.loadImages("pics", 0);// 设置地图图片

//      获取地图宽度和高度
        mapWidth = tileMap.getWidth();
        mapHeight = tileMap.getHeight();

//      地图小于屏幕时居中留白
        offsetX = 0;
        // Example: a map 200 wide on a 240-wide screen gives offsetX 20.
        if (mapWidth < Game.app.screenWidth) {
            offsetX = (short) ((Game.app.screenWidth - mapWidth) / 2);
        }
        offsetY = 0;
        if (mapHeight < Game.app.screenHeight) {
            offsetY = (short) ((Game.app.screenHeight - mapHeight) / 2);
        }

//      读取焦点对象
        if (pendingSceneData.length > 2) {
            if (pendingSceneData[2] == 0) {
                // Loads pass snap = false, so no mode change waits on camera arrival.
                focusOnPoint(pendingSceneData[3], pendingSceneData[4], BattleState.hero.speed, false);
            } else if (pendingSceneData[2] == 1) {
                // Looks up the unit by the id at index 3.
                BattleActor character = GameManager.findUnitById(pendingSceneData[3]);
                if (character != null) {
                    focusOnActor(character, BattleState.hero.speed, false);
                } else {
                    // Missing units are logged and the camera keeps its previous target.
                    System.out.println("焦点对象不存在，人物编号：" + pendingSceneData[3]);
                }
            }
        }

//      计算摄像头位置
        short focusX = 0, focusY = 0;
        // Picks the focus with the same rule as update(), but jumps there at once instead of
        // stepping.
        if (hasCameraTarget) {
            if (cameraTargetType == 0) {
                // 跟随固定坐标
                focusX = targetX;
                focusY = targetY;
            } else if (cameraTargetType == 1) {
                // 跟随角色
                focusX = cameraTarget.posX;
                focusY = cameraTarget.posY;
            }
        } else {
            // 无自定义跟踪，默认跟随玩家
            focusX = BattleState.hero.posX;
            focusY = BattleState.hero.posY;
        }

        // 对准焦点
        cameraX = (short) (focusX - Game.app.screenWidth / 2);
        // Centres the focus, then clamps it below, so the first frame already shows the right
        // place.
        cameraY = (short) (focusY - Game.app.screenHeight / 2);

//      计算可视区域
        viewWidth = Game.app.screenWidth <= mapWidth ? Game.app.screenWidth : mapWidth;
        // The visible size is the smaller of screen and map size.
        viewHeight = Game.app.screenHeight <= mapHeight ? Game.app.screenHeight : mapHeight;

//      边界判定 限制摄像头
        if (cameraX < 0)
            cameraX = 0;
        else if (cameraX > mapWidth - Game.app.screenWidth) {
            // On a map narrower than the screen this goes negative, and the next check returns it
            // to 0.
            cameraX = (short) (mapWidth - Game.app.screenWidth);
            if (cameraX < 0)
                cameraX = 0;
        }

//      边界判定 限制摄像头
        if (cameraY < 0)
            cameraY = 0;
        else if (cameraY > mapHeight - Game.app.screenHeight) {
            cameraY = (short) (mapHeight - Game.app.screenHeight);
            if (cameraY < 0)
                cameraY = 0;
        }

//      设置显示区域
        tileMap.setView(cameraX, cameraY, viewWidth, viewHeight);

        // Layers 4 and 5 feed the black masks drawn in draw().
        blockRects = tileMap.getRects(4);

        obstacleRects = tileMap.getRects(5);

        // The building session gets the same view as the tile map.
        GameManager.session.setView(cameraX, cameraY, viewWidth, viewHeight);

//      计算雷达信息
        loadingScreen.setProgress(85);
        {
            // Each map side is rounded up to a multiple of buttonSize. Example: buttonSize 60 and
            // map 650x400 round to 660 and 420; baseSize 660 gives scale 11, width 60 - 10/11 = 60
            // and height 60 - 260/11 = 37.
            byte remainderWidth = (byte) (mapWidth % buttonSize);
            byte remainderHeight = (byte) (mapHeight % buttonSize);
            short baseSize = (short) Math.max(
                    (short) (mapWidth - remainderWidth + (remainderWidth > 0 ? buttonSize : 0)),
                    (short) (mapHeight - remainderHeight + (remainderHeight > 0 ? buttonSize : 0))
            );
            radarScale = (short) (baseSize / buttonSize);
            radarWidth = (short) (buttonSize - (baseSize - mapWidth) / radarScale);
            radarHeight = (short) (buttonSize - (baseSize - mapHeight) / radarScale);
        }

//      场景事件
        loadingScreen.setProgress(90);
        // A new event system is made on each load; scene 15 uses the arena script instead of a
        // file.
        stageController.world = new EventSystem();
        if (pendingSceneData[0] == 15) {
            stageController.world.load(Arena.eventScript());
        } else {
            // Other scenes read "/bin/s<id>e.txt".
            stageController.world.load(Config.readText("/bin/s" + pendingSceneData[0] + "e.txt"));
        }

//      当前场景的编号
        loadingScreen.setProgress(95);
        // Set late in the load, so update() and nextScene use the new id only after everything
        // above is built.
        currentSceneId = pendingSceneData[0];

        currentSceneIndex = GameData.indexOfShort(sceneIds, currentSceneId);
        // Exit areas come from the sceneNumbers index, not the sceneIds one.
        if (sceneNumbers != null) {
            short connectionIndex = GameData.indexOfShort(sceneNumbers, pendingSceneData[0]);
            triggerAreas = exitAreas[connectionIndex];
        }

        Game.app.cachedData = null;

        // 合并碰撞区域（地图碰撞框 + 建筑碰撞框）
        {
            // Merges map layer-1 rectangles with the building's collision rectangles.
            short[] mapBlocks = tileMap.getRects(1);
            SessionState buildingLayer = GameManager.session;
            short mapWidth = (short) tileMap.getWidth();
            short mapHeight = (short) tileMap.getHeight();
            // Building rectangles are requested across the whole map area.
            short[] buildingBlocks = buildingLayer.getRects(
                    new short[]{0, 0, mapWidth, mapHeight},
                    1
            );

            // 合并两个碰撞数组
            int mapLength = mapBlocks != null ? mapBlocks.length : 0;
            int buildingLength = buildingBlocks != null ? buildingBlocks.length : 0;

            // Sized from both lengths, so a missing part just contributes nothing.
            hitBoxes = new short[mapLength + buildingLength];

            if (mapBlocks != null) {
                System.arraycopy(mapBlocks, 0, hitBoxes, 0, mapBlocks.length);
            }

            if (buildingBlocks != null) {
                // Building rectangles follow directly after the map's.
                System.arraycopy(buildingBlocks, 0, hitBoxes, mapLength, buildingBlocks.length);
            }
        }

        loadingScreen.setProgress(100);
    }

    /** 检查镜头是否已到达目标位置 */
    public final boolean isCameraSettled() {
        // 确定镜头聚焦位置（固定坐标或跟随角色）
        short focusX = 0;
        short focusY = 0;
        if (hasCameraTarget) {
            if (cameraTargetType == 0) {
                // 跟随固定坐标
                focusX = targetX;
                focusY = targetY;
            } else if (cameraTargetType == 1) {
                // 跟随角色
                focusX = cameraTarget.posX;
                focusY = cameraTarget.posY;
            }
        } else {
            // 无自定义跟踪，默认跟随玩家
            focusX = BattleState.hero.posX;
            focusY = BattleState.hero.posY;
        }

        // 计算相机目标位置（使聚焦点位于屏幕中心）
        short desiredX = (short) (focusX - Game.app.screenWidth / 2);
        short desiredY = (short) (focusY - Game.app.screenHeight / 2);

        // 边界限制：目标位置不超出地图可视范围
        if (desiredX < 0) {
            desiredX = 0;
        } else if (desiredX > mapWidth - Game.app.screenWidth) {
            desiredX = (short) (mapWidth - Game.app.screenWidth);
            if (desiredX < 0)  // 地图比屏幕还窄时
                desiredX = 0;
        }
        if (desiredY < 0) {
            desiredY = 0;
        } else if (desiredY > mapHeight - Game.app.screenHeight) {
            desiredY = (short) (mapHeight - Game.app.screenHeight);
            if (desiredY < 0)
                desiredY = 0;
        }
        // Recomputes update()'s clamped target without moving the camera; true only on an exact
        // match on both axes.
        if (cameraX == desiredX && cameraY == desiredY)
            return true;
        return false;
    }

    /** 下个场景 */
    public final void nextScene() {
        // Wraps to the first scene after the last and always enters through portal 1.
        short nextIndex = (short) (currentSceneIndex + 1);
        if (nextIndex > sceneIds.length - 1)
            nextIndex = 0;
        short[] connect = new short[]{
                sceneIds[nextIndex], 1
        };
        changeScene(connect);
    }

    /** 当前场景 */
    public final short getSceneId() {
        return currentSceneId;
    }

    /**
     * 设置相机跟随的固定坐标
     */
    public static void focusOnPoint(int x, int y, int speed, boolean snap) {
        // Only sets state: update() moves toward the point at this speed each frame and, when snap
        // is true, sets world mode 0 on arrival.
        cameraTargetType = 0;// 固定坐标模式
        targetX = (short) x;
        targetY = (short) y;
        hasCameraTarget = true;
        snapPending = snap;
        // This speed stays in effect until another focus call or resetCamera.
        cameraSpeed = (short) speed;
    }

    /**
     * 设置相机跟随的目标角色
     */
    public static void focusOnActor(BattleActor target, int speed, boolean snap) {
        // The actor's position is read on every update, so the camera follows it as it moves.
        cameraTargetType = 1;  // 角色跟踪模式
        cameraTarget = target;
        hasCameraTarget = true;
        snapPending = snap;
        cameraSpeed = (short) speed;
    }

    /**
     * 重置相机（恢复默认跟随玩家）
     */
    public static void resetCamera(boolean snap) {
        // Needs a hero, because the default speed comes from it.
        if (BattleState.hero != null) {
            hasCameraTarget = false;// 取消自定义跟踪
            targetX = 0;
            targetY = 0;
            cameraTarget = null;
            // With hasCameraTarget false, update() follows the hero whatever this value is.
            cameraTargetType = -1;
            snapPending = snap;
            // Also puts the hero back into action 0.
            BattleState.hero.setAction((byte) 0);// 恢复站立状态
            cameraSpeed = (short) BattleState.hero.speed;// 恢复默认速度
        }
    }

    /**
     * 在指定位置播放战斗动画
     *
     * @param avPath      av资源路径
     * @param x           场景x坐标
     * @param y           场景y坐标
     * @param mirror      为1时镜像播放
     * @param repeatCount 动画重复次数
     */
    public static void playEffect(String avPath, int x, int y, byte mirror, byte repeatCount) {
        // 加载动画
        LevelCursor effect = AnimationLoader.load((LevelCursor) null, avPath, -1, true);
        // 设置位置
        effect.setPosition(x, y);

        // Sprites and repeat counts are appended together so each index pairs a sprite with its
        // repeat count; draw() advances them every second frame.
        if (mirror == 1) {
            effect.mirrored = true;
        }

        // 记录重复次数
        effectRepeats = Config.append(effectRepeats, repeatCount);
        // 新成员
        effectSprites = Config.append(effectSprites, effect);
    }

    /** 切换前的清理 */
    public static void prepareTransition() {
        // Static, so it reaches the scene instance through Game.app.manager.menu; it runs before
        // loading starts.
        Missions.clear();
        Game.app.manager.menu.clearDeath();
        Game.app.manager.subState = 0;
    }

    /**
     * 绘制一次性动画，播完即移除
     */
    private static void drawEffects(Graphics graphics) {
        // i advances only for kept effects; removing one lets the next element fill slot i. These
        // draw after all translations are undone, in screen coordinates.
        for (int i = 0; effects != null && i < effects.length; ) {
            // 绘制当前帧
            effects[i].paint(graphics);

            // 检查是否播放完成
            if (effects[i].getRow() < effects[i].getRowLength() - 1) {

                // Advances every fifth frame.
                if (Game.app.frame % 5 == 0) {
                    effects[i].advance(false);
                }

                i++;
            } else {
                // Removed once the last row has been painted.
                effects = Config.remove(effects, i);
            }
        }
    }

    /**
     * 设置震动效果
     *
     * @param mode    震动模式（0:Y正向, 1:Y负向, 2:X负向, 3:X正向,
     *                4:X负Y正, 5:X正Y负, 6:X负Y负, 7:X正Y正）
     * @param pattern 每步的震动偏移
     */
    public static void shake(byte mode, byte[] pattern) {
        // Writes into the current scene instance; a new call replaces any running pattern and
        // starts again at index 0.
        SceneScreen scene = Game.app.manager.menu;
        scene.shakeMode = mode;
        scene.shakePattern = pattern;
        scene.shakeIndex = 0;
        // update() picks this up on its next third frame.
        scene.shakeActive = true;
    }

    /**
     * 设置持续震动
     */
    public static void startContinuousShake() {
        SceneScreen scene = Game.app.manager.menu;
        // Stacks with any pattern shake; update() toggles shakeY after applying the pattern.
        scene.isShaking = true;
    }

    /**
     * 停止持续震动
     */
    public static void stopShake() {
        SceneScreen scene = Game.app.manager.menu;
        scene.isShaking = false;
        // Zeroes both offsets but leaves shakeActive alone, so a running pattern keeps writing
        // offsets.
        scene.shakeX = 0;
        scene.shakeY = 0;
    }

    /**
     * 离开场景并重置
     */
    public static void leaveScene() {
        // 重置镜头
        resetCamera(false);

        // 重置场景内容
        resetScene();

        // 清除待加载场景
        pendingSceneData = null;

        {
            // Runs after pendingSceneData is cleared, so the next load() uses the start scene and
            // starts a new challenge.
            Challenge.finish();
        }
    }

    /**
     * Must run before the SceneScreen constructor, which reads the height of weaponIcons.
     */
    public static void loadImages() {
        // 初始化武器图标
        weaponIcons = AnimationLoader.loadImage((Image) null, "/sys/ui_wea_icon_s.png", 1, true);

        // 初始化小地图角标
        minimapBg = AnimationLoader.loadImage((Image) null, "/sys/ui_but1.png", 1, true);

        // 初始化快捷道具按钮
        menuButton = AnimationLoader.loadImage((Image) null, "/sys/ui_but7.png", 1, true);

        // 初始化换弹按钮
        reloadButton = AnimationLoader.loadImage((Image) null, "/sys/ui_but9.png", 1, true);
    }

    /**
     * Shared by load() and leaveScene(); it replaces the enemy list and building session with new
     * empty ones, so load() must register the hero afterwards.
     */
    private static void resetScene() {
        Missions.clear();// 清理任务
        Missions.reset();// 重置事件
        NpcManager.reset();// 重置npcs
        // A new list, so Enemy.addEnemy in load() fills a fresh collection.
        Enemy.enemies = new Vector();// 重置敌人
        Notices.clear();// 重置消息
        InputHints.reset();// 重置按键
        effects = null;// 重置动画
        AnimationLoader.setFilter((byte) 0);// 重置滤镜
        // Any previously registered actors go with the old session.
        GameManager.session = new SessionState();// 重置建筑
        GameManager.resetAll();
        // 重置死亡界面
        Game.app.manager.menu.clearDeath();

        // Camera focus returns to the hero without waiting for arrival.
        resetCamera(false);
    }
}
