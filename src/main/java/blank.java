/**
 * The label of the title menu item that opens the more-games page (confirm box 4).
 */
public final class blank {
    public static String logoutLabel = "更多游戏";
}
