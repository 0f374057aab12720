/*
 * Keeps two parallel arrays: hint texts and their absolute end times in milliseconds. show appends
 * to both, update drops expired entries, draw stacks the hints one line apart, and reset empties
 * both.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Key hints a scene event shows under the score, each for its own time.
 */
public final class InputHints
{
    public static void show(String text, int durationMs)
    {
        hints = Config.append(hints, text);
        // The end time is fixed when the hint is shown, so a 2000 ms hint shown at time t is
        // dropped by the first update at or after t + 2000.
        endTimes = appendTime(endTimes, System.currentTimeMillis() + durationMs);
    }

    // drops the hints whose time is up
    public static void update()
    {
        long now = System.currentTimeMillis();
        // i advances only when a hint stays, because a removal shifts the next hint into slot i.
        // For example, end times {5, 9} at now 7 drop the first, then test 9 at slot 0.
        for (int i = 0; hints != null && i < hints.length; )
        {
            if (now >= endTimes[i])
            {
                hints = Config.remove(hints, i);
                long[] rest = new long[endTimes.length - 1];
                System.arraycopy(endTimes, 0, rest, 0, i);
                System.arraycopy(endTimes, i + 1, rest, i, rest.length - i);
                endTimes = rest;
            } else
            {
                i++;
            }
        }
    }

    public static void draw(Graphics g, int x, int y)
    {
        for (int i = 0; hints != null && i < hints.length; i++)
            AnimationLoader.drawOutlinedText(g, hints[i], x + 2, y + i * Config.lineHeight, 0xFFF5D3, 0x191B1D, 20);
    }

    public static void reset()
    {
        hints = null;
        endTimes = null;
    }

    private static long[] appendTime(long[] list, long value)
    {
        long[] grown = new long[list == null ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, grown, 0, list.length);
        grown[grown.length - 1] = value;
        return grown;
    }

    private static String[] hints;
    private static long[] endTimes;
}
