import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable set of entries in one of three styles:
 * 0, a one-line strip showing the selected label in the middle with its neighbours at the sides
 * (the title menu); 1, a vertical list of label bars that scrolls (help, in-game menu, death
 * menu); 2, a grid of item icons that scrolls by rows (shop). gap is the space between two bars or
 * cells, itemSize the bar height or cell size, anchor the anchor of each label or icon.
 */
public class ItemGrid {
    private byte style;
    private int x, y, width, height;
    private int gap;
    private int itemSize;
    private int anchor;
    private Vector entries = new Vector();
    private int selected;
    // first visible row (styles 1 and 2)
    private int top;

    public ItemGrid(byte style, int x, int y, int width, int height, int gap, int itemSize, int anchor) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.gap = gap;
        this.itemSize = itemSize;
        this.anchor = anchor;
    }

    /**
     * Replaces the entries with these labels; an entry's id is its index.
     */
    public final void setItems(String[] labels) {
        clear();
        for (int i = 0; labels != null && i < labels.length; i++) {
            addItem(0, (short) i, 1, labels[i], null, null);
        }
    }

    public final void clear() {
        entries.removeAllElements();
        selected = 0;
        top = 0;
    }

    /**
     * Adds an entry. kind 0 draws the icon's normal image, any other kind its alternate one; a
     * count above 1 is shown on the icon; a row, when given, draws the entry itself instead.
     */
    public final void addItem(int kind, short id, int count, String name, byte[] icon, Renderable row) {
        Entry e = new Entry();
        e.kind = kind;
        e.id = id;
        e.count = count;
        e.name = name;
        e.icon = icon;
        e.row = row;
        entries.addElement(e);
    }

    public final String getSelected() {
        return entries.isEmpty() ? null : entry(selected).name;
    }

    public final int getSelectedIndex() {
        return selected;
    }

    /**
     * -1 when there is no entry.
     */
    public final short getSelectedId() {
        return entries.isEmpty() ? -1 : entry(selected).id;
    }

    /**
     * Moves the selection by a direction key (1 up, 6 down, 2 left, 5 right). Past either end it
     * wraps round when wrap is set, else it stays.
     */
    public final void moveCursor(int key, boolean wrap) {
        int n = entries.size();
        if (n == 0) {
            return;
        }
        int step = 0;
        if (style == 0) {
            step = key == 1 || key == 2 ? -1 : key == 5 || key == 6 ? 1 : 0;
        } else if (style == 1) {
            step = key == 1 ? -1 : key == 6 ? 1 : 0;
        } else {
            step = key == 2 ? -1 : key == 5 ? 1 : key == 1 ? -columns() : key == 6 ? columns() : 0;
        }
        int next = selected + step;
        if (next < 0 || next >= n) {
            if (!wrap) {
                return;
            }
            next = (next % n + n) % n;
        }
        selected = next;
        int row = selected / columns();
        if (row < top) {
            top = row;
        } else if (row >= top + visibleRows()) {
            top = row - visibleRows() + 1;
        }
    }

    public final void paint(Graphics g) {
        g.setFont(Config.font);
        int n = entries.size();
        if (style == 0) {
            if (n == 0) {
                return;
            }
            int centre = x + width / 2;
            int side = (width - Config.itemWidth) / 2;
            g.setColor(0x7f7f7f);
            g.drawString(entry((selected + n - 1) % n).name, centre - side, y, anchor);
            g.drawString(entry((selected + 1) % n).name, centre + side, y, anchor);
            g.setColor(11206656);
            g.drawString(entry(selected).name, centre, y, anchor);
            int half = Config.lineHeight / 2;
            int a = Game.app.arrowOffset;
            g.fillTriangle(x - 12 - a, y + half, x - 7 - a, y + half - 5, x - 7 - a, y + half + 5);
            g.fillTriangle(x + width + 12 + a, y + half, x + width + 7 + a, y + half - 5, x + width + 7 + a, y + half + 5);
            return;
        }
        int cols = columns();
        int rows = visibleRows();
        int pitch = itemSize + gap;
        int left = x + (width - (cols * pitch - gap)) / 2;
        for (int i = top * cols; i < n && i < (top + rows) * cols; i++) {
            Entry e = entry(i);
            int cellX = style == 1 ? x : left + i % cols * pitch;
            int cellY = y + (i / cols - top) * pitch;
            if (e.row != null) {
                e.row.draw(g, cellX, cellY, i == selected);
            } else if (style == 1) {
                g.setColor(i == selected ? 0x576e5e : 0x121711);
                g.fillRect(x, cellY, width, itemSize);
                g.setColor(0x818583);
                g.drawRect(x, cellY, width - 1, itemSize - 1);
                g.setColor(i == selected ? 0xffff00 : 0xffffff);
                g.drawString(e.name, x + width / 2, cellY + (itemSize - Config.font.getHeight()) / 2, anchor);
            } else {
                if (e.icon != null) {
                    StatusBar.drawIcon(g, e.icon, cellX + itemSize / 2, cellY + itemSize / 2, anchor, e.kind == 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(e.name, cellX + itemSize / 2, cellY + (itemSize - Config.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (e.count > 1) {
                    g.setColor(0xffffff);
                    g.drawString(String.valueOf(e.count), cellX + itemSize, cellY + itemSize, Graphics.BOTTOM | Graphics.RIGHT);
                }
                if (i == selected) {
                    g.setColor(0xffff00);
                    g.drawRect(cellX - 2 - Game.app.arrowOffset, cellY - 2 - Game.app.arrowOffset,
                            itemSize + 3 + (Game.app.arrowOffset << 1), itemSize + 3 + (Game.app.arrowOffset << 1));
                }
            }
        }
        // Arrows at the right edge tell that rows are hidden above or below.
        g.setColor(0xffff00);
        int arrowX = x + width - 6;
        if (top > 0) {
            g.fillTriangle(arrowX, y - 7, arrowX - 4, y - 2, arrowX + 4, y - 2);
        }
        if ((top + rows) * cols < n) {
            int bottom = y + rows * pitch - gap;
            g.fillTriangle(arrowX, bottom + 7, arrowX - 4, bottom + 2, arrowX + 4, bottom + 2);
        }
    }

    private Entry entry(int index) {
        return (Entry) entries.elementAt(index);
    }

    private int columns() {
        if (style != 2) {
            return 1;
        }
        int cols = (width + gap) / (itemSize + gap);
        return cols < 1 ? 1 : cols;
    }

    private int visibleRows() {
        if (style == 0) {
            return 1;
        }
        int rows = (height + gap) / (itemSize + gap);
        return rows < 1 ? 1 : rows;
    }

    private static final class Entry {
        int kind;
        short id;
        int count;
        String name;
        byte[] icon;
        Renderable row;
    }
}
