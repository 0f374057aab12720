/*
 * Moves a cursor through loaded LevelData. It holds one data set, a selected entry (index) and a
 * step within that entry (row), and draws or measures that step at the Actor's posX/posY. Every
 * query and paint call passes these values and the mirrored flag on to LevelData, and each one
 * returns null or 0, or draws nothing, while data is null. setIndex, setRow and advance keep row
 * inside the current entry's cell count.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelCursor extends Actor {
    /**
     * Null until load succeeds, and load sets it back to null when LevelLoader returns nothing.
     */
    public LevelData data;
    private short index;
    private short row;
    /**
     * Passed both to LevelLoader.load and to every paint and getRects call, so it should be set
     * before load.
     */
    boolean mirrored;

    public final int getIndex() {
        return this.index;
    }

    public final int getCount() {
        return this.data != null ? this.data.getCount() : 0;
    }

    /**
     * Rectangles of the given kind for the current step, placed at posX/posY; callers such as
     * paintOutlines read the result in groups of four values: x, y, width, height.
     */
    public final short[] getRects(int kind) {
        return this.data != null ? this.data.getRects(this.index, this.row, this.posX, this.posY, kind, this.mirrored) : null;
    }

    public final short[] getRects(int index, int row, int kind) {
        return this.data != null ? this.data.getRects(index, row, this.posX, this.posY, kind, this.mirrored) : null;
    }

    public final short[] getBounds() {
        return this.data != null ? this.data.getBounds(this.index, this.row) : null;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getRowLength() {
        return this.index >= 0 && this.data != null ? this.data.getRowLength(this.index) : 0;
    }

    public final int getCellCount(int index) {
        return index >= 0 && this.data != null ? this.data.getRowLength(index) : 0;
    }

    /**
     * Without mirroring this returns LevelData's frame bounds as they are; with mirroring it
     * builds a new flipped array instead of changing the one LevelData returned.
     */
    public final short[] getMirroredBounds() {
        if (this.data == null) {
            return null;
        }
        if (!this.mirrored) {
            return this.data.getFrameBounds();
        } else {
            // flip the rectangle horizontally around x = 0
            short[] rect = this.data.getFrameBounds();
            short[] m = new short[4];
            // Example: x 5 with width 10 spans 5..15, so the mirrored x is -(5+10) = -15 and the
            // box spans -15..-5.
            m[0] = (short) -(rect[0] + rect[2]);
            m[1] = rect[1];
            m[2] = rect[2];
            m[3] = rect[3];
            return m;
        }
    }

    /**
     * Steps row forward by one. At the last cell, row either wraps to 0 or stays where it is.
     * Example: 4 cells with row 3 gives 0 when wrap is true, or 3 when it is false.
     */
    public final void advance(boolean wrap) {
        if (this.row < this.getCellCount(this.index) - 1) {
            ++this.row;
        } else if (wrap) {
            this.row = 0;
        }
    }

    public final void paint(Graphics g) {
        if (this.visible && this.data != null) {
            this.data.paint(g, this.index, this.row, this.posX, this.posY, this.mirrored);
        }
    }

    /**
     * Draws at the given point without changing posX/posY; the coordinates are cast to short
     * first.
     */
    public final void paintAt(Graphics g, int x, int y) {
        if (this.visible && this.data != null) {
            this.data.paint(g, this.index, this.row, (short) x, (short) y, this.mirrored);
        }
    }

    /**
     * Debug drawing of the rectangle kinds 1, 2 and 3 for the current step, each kind outlined in
     * its own colour; a null array for a kind draws nothing for it.
     */
    public final void paintOutlines(Graphics g) {
        short[] rect = this.getRects(this.index, this.row, 1);
        g.setColor(16711680);

        for (int i = 0; rect != null && i < rect.length; i += 4) {
            g.drawRect(rect[i], rect[i + 1], rect[i + 2], rect[i + 3]);
        }

        rect = this.getRects(this.index, this.row, 2);
        g.setColor(255);

        for (int i = 0; rect != null && i < rect.length; i += 4) {
            g.drawRect(rect[i], rect[i + 1], rect[i + 2], rect[i + 3]);
        }

        rect = this.getRects(this.index, this.row, 3);
        g.setColor(16711935);

        for (int i = 0; rect != null && i < rect.length; i += 4) {
            g.drawRect(rect[i], rect[i + 1], rect[i + 2], rect[i + 3]);
        }

    }

    /**
     * Replaces data and reports whether loading worked; index and row are not reset here.
     */
    public final boolean load(String file, String level, int maxSize) {
        this.data = LevelLoader.load(file, level, this.mirrored, maxSize);
        return this.data != null;
    }

    /**
     * Negative values are ignored. An index past the last entry is also ignored, but the row clamp
     * below still runs for the current entry.
     */
    public final void setIndex(int index) {
        if (index < 0) {
            return;
        }

        if (index <= this.getCount() - 1) {
            this.index = (short) index;
        }

        // Pulls row back into the entry: a row of 5 in an entry of 3 cells becomes 2. An entry
        // with no cells leaves row unchanged.
        if (this.row > this.getCellCount(this.index) - 1 && this.getCellCount(this.index) - 1 >= 0) {
            this.row = (short) (this.getCellCount(this.index) - 1);
        }

    }

    /**
     * Rows outside 0..cellCount-1 for the current entry are rejected silently.
     */
    public final void setRow(int row) {
        if (row >= 0 && row <= this.getCellCount(this.index) - 1) {
            this.row = (short) row;
        }

    }
}
