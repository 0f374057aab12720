/**
 * The subtitle a scene event shows (GameManager.drawSubtitles draws it until its time is up).
 */
public final class Notices
{
    public static void show(String message, int durationMs)
    {
        text = message;
        endTime = System.currentTimeMillis() + durationMs;
    }

    public static void clear()
    {
        text = null;
        endTime = 0L;
    }

    public static String text;
    public static long endTime;
}
