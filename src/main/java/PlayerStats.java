/**
 * The hero's record in the running challenge: hp, damage taken, hp really healed and the points
 * of the enemies killed.
 */
public final class PlayerStats {
	public static int hp;
	public static int damageTaken;
	/** 有效回血量（超出上限的部分不计） */
	public static int overflowHp;
	public static int killPoints;

	/**
	 * A kill is worth the rewards column of the enemy's row.
	 */
	public static void recordKill(short typeId) {
		if (!Challenge.running) {
			return;
		}
		killPoints += GameData.rewards[GameData.indexOfShort(GameData.enemyIds, typeId)];
	}
}
