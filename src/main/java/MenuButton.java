import javax.microedition.lcdui.Graphics;

/**
 * A button of a MenuPanel. Given a value it is an input field: the label is followed by the value
 * (shown as stars when secret), and choosing it lets the player type a new value.
 */
public final class MenuButton extends Command implements Renderable
{
    public MenuButton(String label)
    {
        super(BUTTON);
        this.label = label;
    }

    public final String getLabel()
    {
        return label;
    }

    /** 1: a button can be selected. */
    public final short getCode()
    {
        return 1;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final void draw(Graphics g, int x, int y, boolean highlighted)
    {
        int w = Game.app.screenWidth - (x << 1);
        g.setColor(highlighted ? 0x576e5e : 0x353835);
        g.fillRect(x, y, w, HEIGHT - 4);
        g.setColor(highlighted ? 0xffff00 : 0x818583);
        g.drawRect(x, y, w - 1, HEIGHT - 5);
        String text = label;
        if (value != null)
        {
            String shown = value;
            if (secret)
            {
                StringBuffer stars = new StringBuffer();
                for (int i = 0; i < value.length(); i++)
                    stars.append('*');
                shown = stars.toString();
            }
            text = (new StringBuffer()).append(label).append(shown).toString();
        }
        g.setFont(Config.font);
        g.setColor(0xffffff);
        g.drawString(text, x + (w >> 1), y + 3, Graphics.TOP | Graphics.HCENTER);
    }

    /** Height of a button row, its gap below included. */
    public static final int HEIGHT = Config.lineHeight + 10;
    private final String label;
    private String value;
    public boolean secret;
}
