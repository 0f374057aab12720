/*
 * Reads a tile map from text, draws its two tile layers clipped to a view, and answers rectangle
 * queries. load parses the tile size, the grid size, the lower and upper tile tables and rectangle
 * layers 1 to 5. loadImages reads the image name from the kept text, so it must follow load, and
 * setView must come before drawing. A missing file leaves empty tile layers and null rectangle
 * layers, so nothing is drawn and no query finds a box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景地图：下、上两层图块与矩形层（1 阻挡，4 黑色遮盖，5 与玩家不重叠时遮盖）。地图文本：
 * <pre>
 * tile=图块边长
 * size=列数,行数
 * img=图块图（loadImages 给出的目录下），图块从 1 起按行编号，0 为空
 * lower: 每行一行图块号，逗号分隔 lowerEnd
 * upper: 同上 upperEnd
 * rect1: 每行 x,y,宽,高 rect1End（rect4、rect5 同）
 * </pre>
 */
public final class TileMap {
    /**
     * Kept after load because loadImages reads the img entry from it.
     */
    private String text;
    private short tileSize;
    private short columns;
    private short rows;
    private short[][] lower;
    private short[][] upper;
    /**
     * Indexed directly by kind, so kinds 1 to 5 fit and slot 0 stays null; each slot holds x, y,
     * width, height groups in one flat array.
     */
    private short[][] rectLayers = new short[6][];
    private Image tiles;
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;

    public final void load(String path) {
        text = Config.readText(path);
        if (text == null) {
            // a missing map is an empty one: no size, tiles or rectangles
            System.out.println("地图缺失：" + path);
            lower = upper = new short[0][];
            return;
        }
        // The grid size is in tiles, so getWidth is columns times tileSize: 15 columns of 32 px
        // give 480.
        tileSize = Config.readShort(text, "tile");
        short[] size = Config.getShorts(text, "size");
        columns = size[0];
        rows = size[1];
        lower = Config.readShortTable(text, "lower:", "lowerEnd", ",");
        upper = Config.readShortTable(text, "upper:", "upperEnd", ",");
        for (int kind = 1; kind < rectLayers.length; kind++) {
            short[][] table = Config.readShortTable(text, "rect" + kind + ":", "rect" + kind + "End", ",");
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < table[i].length; j++) {
                    // Flattens every row of the table in order, so the x,y,w,h rows become
                    // consecutive groups of four; a kind with no table stays null.
                    rectLayers[kind] = Config.append(rectLayers[kind], table[i][j]);
                }
            }
        }
    }

    /** 图块图在 /map/dir/ 下，放入缓存层 layer */
    public final void loadImages(String dir, int layer) {
        tiles = AnimationLoader.loadImage(null, "/map/" + dir + "/" + Config.readString(text, "img"), layer, true);
    }

    public final short getWidth() {
        return (short) (columns * tileSize);
    }

    public final short getHeight() {
        return (short) (rows * tileSize);
    }

    public final void setView(int x, int y, int width, int height) {
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }

    /** 画可视区内的下层图块，(x, y) 为可视区左上角在屏幕上的位置 */
    public final void drawLower(Graphics g, int x, int y) {
        drawLayer(g, lower, x, y);
    }

    public final void drawUpper(Graphics g, int x, int y) {
        drawLayer(g, upper, x, y);
    }

    private void drawLayer(Graphics g, short[][] layer, int x, int y) {
        if (layer.length == 0) {
            return;
        }
        // Tiles per row of the tile image. With 5 per row and size 32, tile number 7 gives t = 6,
        // which is source column 1 and row 1, so the cut starts at (32, 32).
        int perRow = tiles.getWidth() / tileSize;
        if (perRow == 0) {
            // the tile picture is missing (a 1x1 blank): nothing to draw
            return;
        }
        // Rounds up so a partly visible row is drawn: viewY 0, height 320 and tile 32 give rows 0
        // to 9. Capping at the table length keeps a view past the map inside the table.
        int lastRow = Math.min(layer.length, (viewY + viewHeight + tileSize - 1) / tileSize);
        for (int r = viewY / tileSize; r < lastRow; r++) {
            // The cap is per row, so a row shorter than the others still works; viewX 40, width
            // 240 and tile 32 draw columns 1 to 8.
            int lastColumn = Math.min(layer[r].length, (viewX + viewWidth + tileSize - 1) / tileSize);
            for (int c = viewX / tileSize; c < lastColumn; c++) {
                int t = layer[r][c] - 1;
                if (t >= 0) {
                    // Subtracting the view corner places the tile relative to the view's screen
                    // position, so column 2 at viewX 40 lands at x + 24.
                    g.drawRegion(tiles, t % perRow * tileSize, t / perRow * tileSize, tileSize, tileSize, 0,
                            x + c * tileSize - viewX, y + r * tileSize - viewY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /** 调试：阻挡层红框，4、5 层黄框（世界坐标） */
    public final void drawDebug(Graphics g) {
        for (int kind = 1; kind < rectLayers.length; kind++) {
            short[] r = rectLayers[kind];
            g.setColor(kind == 1 ? 0xFF0000 : 0xFFFF00);
            for (int i = 0; r != null && i + 3 < r.length; i += 4) {
                g.drawRect(r[i], r[i + 1], r[i + 2], r[i + 3]);
            }
        }
    }

    /** kind 层的全部矩形，每 4 个数一个；没有时为 null */
    public final short[] getRects(int kind) {
        // Returns the stored array itself, so a caller that writes into it changes the layer.
        return rectLayers[kind];
    }

    /** rects（每 4 个数一个）是否碰到 kind 层的矩形 */
    public final boolean checkBlock(short[] rects, int kind) {
        return AnimationLoader.overlaps(rects, rectLayers[kind]);
    }
}
