import javax.microedition.lcdui.Graphics;

/**
 * Text of a MenuPanel that cannot be selected: cut at its separator and wrapped to the panel
 * width.
 */
public final class TextBlock implements Renderable
{
    public TextBlock(String text, String separator)
    {
        this.separator = separator;
        setText(text);
    }

    public final void setText(String text)
    {
        this.text = text;
        lines = TextPanel.wrap(text, separator, Game.app.screenWidth - 20);
    }

    public final String getLabel()
    {
        return text;
    }

    /** 0: text cannot be selected. */
    public final short getCode()
    {
        return 0;
    }

    public final int getHeight()
    {
        return lines.length * Config.lineHeight;
    }

    public final void draw(Graphics g, int x, int y, boolean highlighted)
    {
        g.setFont(Config.font);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y + i * Config.lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    private final String separator;
    private String text;
    private String[] lines;
}
