/**
 * Cheats switched on by codes in a server reply. Leaving the scene switches them off again.
 */
public final class CheatFlags {
	/** 主角不受伤害 */
	public static boolean noDamage;
	/** 血量耗尽时立即补满 */
	public static boolean autoHeal;
	/** 枪械不耗子弹 */
	public static boolean infiniteAmmo;
	/** 敌人不动 */
	public static boolean freezeAi;
	/** 一击必杀 */
	public static boolean oneHitKill;
	public static boolean infiniteMoney;
	public static boolean allUnlocked;

	// 回复中出现即开启对应作弊
	private static final String[] CODES = {"#nodamage#", "#autoheal#", "#infiniteammo#", "#freezeai#",
			"#onehitkill#", "#infinitemoney#", "#allunlocked#"};

	public static void check(String content) {
		if (content == null) {
			return;
		}
		if (content.indexOf(CODES[0]) >= 0) {
			noDamage = true;
		}
		if (content.indexOf(CODES[1]) >= 0) {
			autoHeal = true;
		}
		if (content.indexOf(CODES[2]) >= 0) {
			infiniteAmmo = true;
		}
		if (content.indexOf(CODES[3]) >= 0) {
			freezeAi = true;
		}
		if (content.indexOf(CODES[4]) >= 0) {
			oneHitKill = true;
		}
		if (content.indexOf(CODES[5]) >= 0) {
			infiniteMoney = true;
		}
		if (content.indexOf(CODES[6]) >= 0) {
			allUnlocked = true;
		}
	}
}
