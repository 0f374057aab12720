/*
 * A drawable list item with a label, short code and highlight flag.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderable
{
    public abstract String getLabel();

    public abstract short getCode();

    public abstract void draw(Graphics graphics, int anchorX, int y, boolean highlighted);
}
