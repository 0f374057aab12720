import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The purchase screens' page: a column of texts and buttons over the whole canvas, moved with up
 * and down, the left soft key (or fire, or a tap) choosing the selected button and the right soft
 * key going back; both reach the listener as a Command. A box over the page shows a wait (no key
 * closes it) or an error (any key closes it). An input field is typed into on a TextBox.
 */
public final class MenuPanel implements CommandListener
{
    public MenuPanel(MIDlet app, int width, int height)
    {
        this.app = app;
        this.width = width;
        this.height = height;
        items = new Vector();
        selection = -1;
        backButton = new Command(Command.BACK);
    }

    public final void setListener(Purchasable listener)
    {
        this.listener = listener;
    }

    /** Without it the right soft key does nothing. */
    public final void setClosable(boolean closable)
    {
        this.closable = closable;
    }

    /** Whether a scroll bar shows when the page is taller than the screen. */
    public final void setVisible(boolean visible)
    {
        scrollBarShown = visible;
    }

    /** Empties the page; a box over it stays. */
    public final void clear()
    {
        items.removeAllElements();
        selection = -1;
        scroll = 0;
    }

    /** The first button added is selected. */
    public final void addItem(Renderable item)
    {
        items.addElement(item);
        if (selection < 0 && item.getCode() != 0)
            selection = items.size() - 1;
    }

    public final void setItems(Renderable[] newItems)
    {
        clear();
        for (int i = 0; i < newItems.length; i++)
            addItem(newItems[i]);
    }

    public final int getSelection()
    {
        return selection;
    }

    public final void setSelection(int index)
    {
        selection = index;
    }

    public final void setButtons(String left, String right)
    {
        leftLabel = left;
        rightLabel = right;
    }

    public final Command getBackButton()
    {
        return backButton;
    }

    public final void showWait(String text)
    {
        boxText = text;
        boxClosable = false;
    }

    public final void showError(String text)
    {
        boxText = text;
        boxClosable = true;
    }

    /** Takes the box away. */
    public final void reset()
    {
        boxText = null;
    }

    /**
     * Shows a TextBox for the field (constraints of TextField); its ok puts the text into the
     * field, and either command comes back to this page.
     */
    public final void edit(MenuButton field, int constraints)
    {
        editing = field;
        previous = Display.getDisplay(app).getCurrent();
        TextBox box = new TextBox(field.getLabel(), field.getValue(), 32, constraints);
        box.addCommand(okCommand);
        box.addCommand(cancelCommand);
        box.setCommandListener(this);
        Display.getDisplay(app).setCurrent(box);
    }

    public final void commandAction(javax.microedition.lcdui.Command c, Displayable d)
    {
        if (c == okCommand)
            editing.setValue(((TextBox)d).getString());
        Display.getDisplay(app).setCurrent(previous);
    }

    private int itemHeight(Renderable item)
    {
        if (item instanceof TextBlock)
            return ((TextBlock)item).getHeight() + 6;
        if (item instanceof MenuButton)
            return MenuButton.HEIGHT;
        return Config.lineHeight;
    }

    private int barHeight()
    {
        return Config.lineHeight + 6;
    }

    private int itemTop(int index)
    {
        int y = MARGIN;
        for (int i = 0; i < index; i++)
            y += itemHeight((Renderable)items.elementAt(i));
        return y;
    }

    /** Keeps scroll between 0 and the part of the page below the screen. */
    private void clampScroll()
    {
        int hidden = itemTop(items.size()) + MARGIN - (height - barHeight());
        if (scroll > hidden)
            scroll = hidden;
        if (scroll < 0)
            scroll = 0;
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(0x121711);
        g.fillRect(0, 0, width, height);
        g.setFont(Config.font);
        int pageHeight = height - barHeight();
        g.setClip(0, 0, width, pageHeight);
        int y = MARGIN - scroll;
        for (int i = 0; i < items.size(); i++)
        {
            Renderable item = (Renderable)items.elementAt(i);
            item.draw(g, MARGIN, y, i == selection);
            y += itemHeight(item);
        }
        int total = y + scroll + MARGIN;
        if (scrollBarShown && total > pageHeight)
        {
            g.setColor(0x818583);
            g.fillRect(width - 3, (scroll * pageHeight) / total, 3, (pageHeight * pageHeight) / total);
        }
        g.setClip(0, 0, width, height);
        g.setColor(0x606663);
        g.fillRect(0, pageHeight, width, barHeight());
        g.setColor(0xffffff);
        if (leftLabel != null)
            g.drawString(leftLabel, 4, height - 3, Graphics.BOTTOM | Graphics.LEFT);
        if (closable && rightLabel != null)
            g.drawString(rightLabel, width - 4, height - 3, Graphics.BOTTOM | Graphics.RIGHT);
        if (boxText != null)
            paintBox(g);
    }

    private void paintBox(Graphics g)
    {
        String text = boxText;
        if (!boxClosable)
        {
            // the dots move while the wait lasts
            StringBuffer sb = new StringBuffer(text);
            for (long i = (System.currentTimeMillis() / 400L) % 4L; i > 0; i--)
                sb.append('.');
            text = sb.toString();
        }
        String[] lines = TextPanel.wrap(text, "|", width - 46);
        int w = width - 30;
        int h = lines.length * Config.lineHeight + 16;
        int x = 15;
        int y = (height - h) / 2;
        g.setColor(0x818583);
        g.fillRect(x, y, w, h);
        g.setColor(0x353835);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(boxClosable ? 0xff4040 : 0xffffff);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], width / 2, y + 8 + i * Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    public final void onKey(int key)
    {
        if (boxText != null)
        {
            if (boxClosable)
                boxText = null;
            return;
        }
        if (key == 1 || key == 6)
        {
            int step = key == 1 ? -1 : 1;
            for (int i = selection + step; i >= 0 && i < items.size(); i += step)
                if (((Renderable)items.elementAt(i)).getCode() != 0)
                {
                    selection = i;
                    break;
                }
            if (selection >= 0)
            {
                // the whole selected row is brought on screen
                int top = itemTop(selection);
                int bottom = top + itemHeight((Renderable)items.elementAt(selection));
                if (key == 1 && selection == firstButton())
                    scroll = 0;
                else if (top - scroll < MARGIN)
                    scroll = top - MARGIN;
                else if (bottom - scroll > height - barHeight())
                    scroll = bottom - (height - barHeight());
                clampScroll();
            }
        } else
        if (key == KeyCodes.keyOk || key == 8)
        {
            if (selection >= 0 && selection < items.size())
                listener.onCommand((Command)items.elementAt(selection));
        } else
        if (key == KeyCodes.keyBack && closable)
            listener.onCommand(backButton);
    }

    private int firstButton()
    {
        for (int i = 0; i < items.size(); i++)
            if (((Renderable)items.elementAt(i)).getCode() != 0)
                return i;
        return -1;
    }

    /** A tap on the soft-key bar acts as that soft key; a tap on a button chooses it. */
    public final void onPointerPressed(int x, int y)
    {
        dragY = y;
        if (boxText != null)
        {
            onKey(KeyCodes.keyOk);
            return;
        }
        if (y >= height - barHeight())
        {
            onKey(x < width / 2 ? KeyCodes.keyOk : KeyCodes.keyBack);
            return;
        }
        int top = MARGIN - scroll;
        for (int i = 0; i < items.size(); i++)
        {
            Renderable item = (Renderable)items.elementAt(i);
            int bottom = top + itemHeight(item);
            if (y >= top && y < bottom && item.getCode() != 0)
            {
                selection = i;
                onKey(KeyCodes.keyOk);
                return;
            }
            top = bottom;
        }
    }

    /** Dragging moves the page with the pointer. */
    public final void onDrag(int y)
    {
        scroll += dragY - y;
        dragY = y;
        clampScroll();
    }

    private static final int MARGIN = 10;
    private static final javax.microedition.lcdui.Command okCommand = new javax.microedition.lcdui.Command("\u786E\u5B9A", javax.microedition.lcdui.Command.OK, 1);
    private static final javax.microedition.lcdui.Command cancelCommand = new javax.microedition.lcdui.Command("\u53D6\u6D88", javax.microedition.lcdui.Command.BACK, 1);
    private final MIDlet app;
    private final int width;
    private final int height;
    private final Vector items;
    private final Command backButton;
    private Purchasable listener;
    private boolean closable;
    private boolean scrollBarShown;
    private int selection;
    private int scroll;
    private int dragY;
    private String leftLabel;
    private String rightLabel;
    private String boxText;
    private boolean boxClosable;
    private MenuButton editing;
    private Displayable previous;
}
