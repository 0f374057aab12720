/**
 * Debug switches, set from the game settings: debugMode lets key 0 warp to the next scene and shows
 * the debug boxes; showHp writes the hp over the hero and the enemies.
 */
public final class DebugFlags {
	public static boolean debugMode;
	public static boolean showHp;
}
