/**
 * What the battle keeps while a challenge runs: the hero, the party, the registered weapons, the
 * bag, the money, the event flags, and the switches that open the hero's controls and HUD parts.
 */
public final class BattleState {
	public static BattleHero hero;
	/** 队伍 */
	public static BattleActor[] party;
	/** 已登记的武器 */
	public static Entity[] weapons;
	/** 背包：每行 {物品编号, 数量}，弹药也是物品 */
	public static short[][] bagItems;
	/** 金钱 */
	public static int money;
	/** 已完成的事件标志 */
	public static short[] taskFlags;
	/** 主角所属的角色分组 */
	public static byte roleType;
	public static int finishedEvent;

	/** 左软键打开菜单，并显示“菜单”字样 */
	public static boolean canOpenMainMenu = true;
	/** 快捷道具（7 键）可用并显示 */
	public static boolean canUseMedicine = true;
	/** 换武器、装填（*、9 键）可用，并显示武器栏 */
	public static boolean canSwapWeapon = true;
	/** 1 键切换自动模式，并显示雷达 */
	public static boolean canToggleAuto = true;
	/** 自动模式：雷达展开 */
	public static boolean autoMode;
	public static boolean showStatusBar = true;

	private static short lastId = 1000;

	/**
	 * Unit ids for spawned units start above 1000, clear of the role and script ids of the data.
	 */
	public static short nextId() {
		return ++lastId;
	}

	/**
	 * Drops everything of the challenge that was left; the next hero starts from the data again.
	 */
	public static void clearBattle() {
		hero = null;
		party = null;
		weapons = null;
		bagItems = null;
		money = 0;
		taskFlags = null;
		canOpenMainMenu = true;
		canUseMedicine = true;
		canSwapWeapon = true;
		canToggleAuto = true;
		autoMode = false;
		showStatusBar = true;
	}
}
