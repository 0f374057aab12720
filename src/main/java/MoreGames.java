/**
 * The label of the title menu item that opens the more-games page (confirm box 4).
 */
public final class MoreGames {
    public static String label = "更多游戏";
}
