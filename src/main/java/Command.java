/**
 * An order handed to whoever handles a screen: a MenuPanel button or soft key for the purchase
 * screens, or the revive of the death menu.
 */
public class Command
{
    public Command(int type)
    {
        this.type = type;
    }

    /** A button of a MenuPanel. */
    public static final int BUTTON = 0;
    /** Revive the hero where he fell and leave the death view. */
    public static final int REVIVE = 1;
    /** The right soft key of a MenuPanel. */
    public static final int BACK = 2;
    public final int type;
}
