/**
 * Device key codes and the game key codes they map to: 1 up, 6 down, 2 left, 5 right, 8 fire. Soft
 * keys, digits, '*' and '#' keep their device codes.
 */
public final class KeyCodes
{
    public static int toGameKey(int code)
    {
        switch (code)
        {
            case -1: return 1;
            case -2: return 6;
            case -3: return 2;
            case -4: return 5;
            case -5: return 8;
            default: return code;
        }
    }

    // left soft key
    public static final int keyOk = -6;
    // right soft key
    public static final int keyBack = -7;
    // in play the right soft key swaps the weapon
    public static final int keyMenu = -7;
}
