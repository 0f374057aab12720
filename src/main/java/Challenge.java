/**
 * The challenge: it starts with the first scene, counts while it runs and ends when the scene is
 * left. Its score is the points of the enemies killed, less the hp lost and not healed again.
 */
public final class Challenge {
	public static boolean running;
	private static long startTime;

	public static void start() {
		PlayerStats.damageTaken = 0;
		PlayerStats.overflowHp = 0;
		PlayerStats.killPoints = 0;
		startTime = System.currentTimeMillis();
		running = true;
	}

	public static void finish() {
		running = false;
	}

	public static long getStartTime() {
		return startTime;
	}

	public static int getScore() {
		int score = PlayerStats.killPoints - PlayerStats.damageTaken + PlayerStats.overflowHp;
		return score > 0 ? score : 0;
	}
}
