/*
 * Images and animations share one cache keyed by path, with a second table giving each cached path
 * its layer; keep writes both, and releaseLayer and clearCache empty them together. loadCommon
 * must run before drawNumber or drawSymbol, which read the digit images it loads. fillAlphaRect is
 * the translucent fill behind dialogs and also the scene darkening that resetClip applies once
 * setFilter has set a value. The facing and angle helpers convert through the fixed tables, and
 * the rectangle tests work on boxes stored as x, y, w, h.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片与动画资源（按路径缓存，分层释放）、位图数字、描边文字、随机数、角度与朝向、矩形判定。
 * 缓存层：-1 不缓存，其余层号由 releaseLayer 整层释放，clearCache 全部释放。
 * 角度以度计：0 向右，90 向下。朝向：0 下，1 上，2 左，3 右，4 左下，5 右上，6 左上，7 右下。
 */
public final class AnimationLoader {

    /** 小号数字单格宽度 */
    public static int digitWidth;
    /** 大号数字单格宽、高 */
    public static int bigDigitWidth;
    public static int bigDigitHeight;

    // 路径 -> Image 或 LevelData；路径 -> 所在层
    private static Hashtable cache = new Hashtable();
    /**
     * Holds an entry only for paths that are also in cache.
     */
    private static Hashtable layers = new Hashtable();

    // 数字图：0-9 十格加符号格，横排
    private static Image smallDigits;
    private static Image bigDigits;

    /**
     * Set by setFilter and read by resetClip; 0 means no darkening.
     */
    private static byte filter;
    /**
     * Reused between calls and grown only when a wider fill is needed.
     */
    private static int[] alphaRow;
    private static final Random random = new Random();

    // 朝向 0-7 对应的角度
    private static final short[] FACING_ANGLES = {90, 270, 180, 0, 135, 315, 225, 45};
    // 八方向扇区（从 0 度起每 45 度）对应的朝向
    private static final byte[] SECTOR8 = {3, 7, 0, 4, 2, 6, 1, 5};
    // 四方向扇区（从 0 度起每 90 度）对应的朝向
    private static final byte[] SECTOR4 = {3, 0, 2, 1};

    /**
     * 取图片：current 不为空时原样返回；否则按路径取缓存或读入。文件缺失时 blankIfMissing 给一张 1x1 空白图。
     */
    public static Image loadImage(Image current, String path, int layer, boolean blankIfMissing) {
        if (current != null) {
            return current;
        }
        // A path that is cached as an animation would fail this cast, so image and animation paths
        // must differ.
        Image image = (Image) cache.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                System.out.println("图片缺失：" + path);
                if (!blankIfMissing) {
                    return null;
                }
                // The blank is cached like a real image, so later calls return it without trying
                // the file again.
                image = Image.createImage(1, 1);
            }
            keep(path, image, layer);
        }
        return image;
    }

    /**
     * 取动画：current 不为空时原样返回；否则新建一个播放游标，动画数据按路径缓存。mirror 为真时备好镜像图，
     * 使游标的 mirrored（镜像）可用。文件缺失时返回 null。
     */
    public static LevelCursor load(LevelCursor current, String path, int layer, boolean mirror) {
        if (current != null) {
            return current;
        }
        LevelData data = (LevelData) cache.get(path);
        if (data == null) {
            // The folder part of the path is passed as the base for the files the animation refers
            // to; "/battle/x" gives "/battle", so the path must contain a '/'.
            data = LevelLoader.load(path, path.substring(0, path.lastIndexOf('/')), mirror, layer);
            if (data == null) {
                System.out.println("动画缺失：" + path);
                return null;
            }
            keep(path, data, layer);
        } else if (mirror && data.mirrorImage == null) {
            // cached unmirrored first (the title preloads effects so): add the mirror image now
            data.mirrorImage = Image.createImage(data.image, 0, 0, data.image.getWidth(), data.image.getHeight(),
                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
        }
        // Every call gets a new cursor over the shared data, so several actors can play one
        // animation independently.
        LevelCursor cursor = new LevelCursor();
        cursor.data = data;
        return cursor;
    }

    private static void keep(String path, Object resource, int layer) {
        // Layer -1 is never cached: each load of such a path reads the file again.
        if (layer >= 0) {
            cache.put(path, resource);
            layers.put(path, new Integer(layer));
        }
    }

    /** 公共资源：位图数字 */
    public static void loadCommon() {
        // The blank fallback keeps the widths computable; a missing strip then gives a cell width
        // of 0.
        smallDigits = loadImage(null, "/sys/ui_num1.png", 1, true);
        bigDigits = loadImage(null, "/sys/ui_num4.png", 1, true);
        digitWidth = smallDigits.getWidth() / 11;
        bigDigitWidth = bigDigits.getWidth() / 11;
        bigDigitHeight = bigDigits.getHeight();
    }

    public static void clearCache() {
        cache.clear();
        layers.clear();
    }

    public static void releaseLayer(byte layer) {
        Enumeration paths = layers.keys();
        while (paths.hasMoreElements()) {
            Object path = paths.nextElement();
            if (((Integer) layers.get(path)).intValue() == layer) {
                layers.remove(path);
                cache.remove(path);
            }
        }
    }

    /** 位图数字：style 4 为大号，其余小号 */
    public static void drawNumber(Graphics g, byte style, int value, int x, int y, int anchor) {
        String digits = String.valueOf(value);
        Image image = style == 4 ? bigDigits : smallDigits;
        // Ten digit cells plus the symbol cell: a 110-pixel-wide strip gives 10-pixel cells.
        int w = image.getWidth() / 11;
        int h = image.getHeight();
        // With value 123, 10-pixel cells and HCENTER at x 50, the 30-pixel run starts at 35.
        x = alignX(x, w * digits.length(), anchor);
        y = alignY(y, h, anchor);
        for (int i = 0; i < digits.length(); i++) {
            // A minus sign gives a d outside 0..9 and is skipped, though its cell still counts in
            // the width, so a blank gap appears.
            int d = digits.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                g.drawRegion(image, d * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** 数字图中的符号格（10：分隔符） */
    public static void drawSymbol(Graphics g, byte style, int index, int x, int y, int anchor) {
        Image image = style == 4 ? bigDigits : smallDigits;
        int w = image.getWidth() / 11;
        int h = image.getHeight();
        g.drawRegion(image, index * w, 0, w, h, 0, alignX(x, w, anchor), alignY(y, h, anchor), Graphics.TOP | Graphics.LEFT);
    }

    private static int alignX(int x, int w, int anchor) {
        // HCENTER is tested before RIGHT, and LEFT or no horizontal flag leaves x as given.
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    /** 描边文字 */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
        // The four one-pixel offset copies come first so the main colour lands on top of them.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** 半透明填充，alpha 为不透明度百分比 */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        // drawRGB is not clipped on every device: keep the rows inside the clip
        int cx = g.getClipX(), cy = g.getClipY();
        // Cropping to the clip: with clip x 0 and a rectangle at x -10 of width 50, it becomes x 0
        // and width 40.
        if (x < cx) { w -= cx - x; x = cx; }
        if (y < cy) { h -= cy - y; y = cy; }
        w = Math.min(w, cx + g.getClipWidth() - x);
        h = Math.min(h, cy + g.getClipHeight() - y);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Nothing to draw once cropping leaves no width or height.
        if (alphaRow == null || alphaRow.length < w) {
            alphaRow = new int[w];
        }
        // The percent maps to 0..255 in the top byte: 80 gives 204, that is 0xCC.
        int argb = (alpha * 255 / 100) << 24 | (rgb & 0xFFFFFF);
        for (int i = 0; i < w; i++) {
            alphaRow[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // One drawRGB per row, reusing the single-row buffer, with alpha processing on.
            g.drawRGB(alphaRow, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** 恢复全屏裁剪；设有滤镜时先把裁剪区（场景画面）整体压暗 */
    public static void resetClip(Graphics g) {
        if (filter > 0) {
            // The darkening covers the clip still set from drawing the scene, so this must be
            // called before any other clip is set.
            fillAlphaRect(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 0x000000, filter);
        }
        g.setClip(0, 0, Game.app.screenWidth, Game.app.screenHeight);
    }

    /** 场景滤镜：压暗的百分比，0 为无 */
    public static void setFilter(byte value) {
        filter = value;
    }

    /** 左右软键文字，各以底边为基准 */
    public static void drawSoftKeys(Graphics g, String left, String right, int leftX, int leftY, int rightX, int rightY) {
        g.setColor(0xFFFFFF);
        g.drawString(left, leftX, leftY, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, rightX, rightY, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** 恰好 w x h 的矩形边框 */
    public static void drawRect(Graphics g, int x, int y, int w, int h) {
        // Graphics.drawRect covers w + 1 by h + 1 pixels, hence the minus one.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** min..max（含两端）中的随机整数 */
    public static int randomBetween(int min, int max) {
        // max must not be below min, since nextInt needs a positive bound; randomBetween(3, 3)
        // always gives 3.
        return min + random.nextInt(max - min + 1);
    }

    /** 朝向对应的角度 */
    public static int getAngle(int facing) {
        // Only facings 0 to 7 are valid indexes.
        return FACING_ANGLES[facing];
    }

    /** 角度对应的朝向；eight 为假时只取 0-3 四个方向 */
    public static byte toDirection(int angle, boolean eight) {
        // Brings any angle into 0..359, negatives included: -90 becomes 270.
        angle = (angle % 360 + 360) % 360;
        if (eight) {
            // Sectors are 45 degrees wide and centred on their direction: angle 100 gives (200 +
            // 45) / 90 = 2, facing 0; angle 350 gives 8 % 8 = 0, facing 3.
            return SECTOR8[(angle * 2 + 45) / 90 % 8];
        }
        // Angle 200 gives (245) / 90 = 2, facing 2; angle 320 gives 365 / 90 = 4, and 4 % 4 = 0,
        // facing 3.
        return SECTOR4[(angle + 45) / 90 % 4];
    }

    /** 沿角度走 speed 的位移 {dx, dy}，16.16 定点（已取整到像素） */
    public static long[] getFrameBits(int angle, int speed) {
        double r = Math.toRadians(angle);
        // Each part is rounded to whole pixels before the 16-bit shift; angle 90 with speed 1024
        // gives {0, 1024 << 16}.
        return new long[]{(long) round(speed * Math.cos(r)) << 16, (long) round(speed * Math.sin(r)) << 16};
    }

    private static int round(double v) {
        // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
        return v >= 0 ? (int) (v + 0.5) : -(int) (-v + 0.5);
    }

    /** 两组矩形（每 4 个数为 x, y, w, h）是否有任意一对相交 */
    public static boolean overlaps(short[] a, short[] b) {
        // A null array or a trailing group of fewer than four numbers adds no rectangle.
        for (int i = 0; a != null && i + 3 < a.length; i += 4) {
            for (int j = 0; b != null && j + 3 < b.length; j += 4) {
                if (overlaps(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 两矩形是否相交；宽或高为 0 的矩形当作一个点 */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // A zero-size rectangle at (5, 5) counts as a one-pixel box, so it meets (0, 0, 10, 10).
        return x1 < x2 + Math.max(w2, 1) && x2 < x1 + Math.max(w1, 1)
                && y1 < y2 + Math.max(h2, 1) && y2 < y1 + Math.max(h1, 1);
    }

    /** 点是否在矩形内 */
    public static boolean isInside(int x, int y, short[] rect) {
        // The right and bottom edges are outside: x equal to rect[0] + rect[2] fails.
        return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
    }

    /**
     * 掉落项 -> 落地物：{1, 最少, 最多} 为金钱 {1, 数额}；{2, 物品编号, 最少, 最多} 为物品 {2, 编号, 数量}。
     */
    public static short[] dropById(short[] entry) {
        // {1, 10, 20} gives {1, n} with n in 10..20; {2, 7, 1, 3} gives {2, 7, n} with n in 1..3.
        if (entry[0] == 1) {
            return new short[]{1, (short) randomBetween(entry[1], entry[2])};
        }
        return new short[]{entry[0], entry[1], (short) randomBetween(entry[2], entry[3])};
    }

    /** 时间戳 -> "年-月-日 时:分:秒" */
    public static String formatTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(millis));
        // Calendar months count from 0, hence the plus one.
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
                + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":" + two(c.get(Calendar.SECOND));
    }

    private static String two(int n) {
        // Pads to two digits: 7 gives "07".
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
