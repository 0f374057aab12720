import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一个动画（.av）的数据：一张图，若干帧（图中区域与相对锚点的偏移、各类判定框），若干动作索引（帧序列）。
 * 判定框类型：1 移动碰撞，2 被击，3 攻击，4 锚点。坐标都相对于角色位置（脚下）。
 */
public final class LevelData {
    Image image;
    /** 水平翻转的整图；只有可镜像的动画才有 */
    Image mirrorImage;
    /** 每帧 {图中x, 图中y, 宽, 高, 偏移x, 偏移y} */
    short[][] cells;
    /** 每帧的判定框，每 5 个数为 {类型, x, y, 宽, 高} */
    short[][] rects;
    /** 每个动作索引的帧号序列；空索引为 null */
    short[][] indices;

    public final int getCount() {
        return indices.length;
    }

    public final int getRowLength(int index) {
        return index >= 0 && index < indices.length && indices[index] != null ? indices[index].length : 0;
    }

    /** 该帧图像所占的框 {x, y, 宽, 高}（新数组） */
    public final short[] getBounds(int index, int row) {
        short[] cell = cells[indices[index][row]];
        return new short[]{cell[4], cell[5], cell[2], cell[3]};
    }

    /** 所有帧图像合起来的框 */
    public final short[] getFrameBounds() {
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < cells.length; i++) {
            short[] c = cells[i];
            if (i == 0 || c[4] < left) left = c[4];
            if (i == 0 || c[5] < top) top = c[5];
            if (i == 0 || c[4] + c[2] > right) right = c[4] + c[2];
            if (i == 0 || c[5] + c[3] > bottom) bottom = c[5] + c[3];
        }
        return new short[]{(short) left, (short) top, (short) (right - left), (short) (bottom - top)};
    }

    /**
     * 该帧 kind 类判定框，移到 (x, y) 处，mirrored 时绕 x 水平翻转；每 4 个数一个框，没有时为 null。
     */
    public final short[] getRects(int index, int row, int x, int y, int kind, boolean mirrored) {
        if (row < 0 || row >= getRowLength(index)) {
            return null;
        }
        short[] r = rects[indices[index][row]];
        short[] result = null;
        for (int i = 0; r != null && i + 4 < r.length; i += 5) {
            if (r[i] == kind) {
                result = Config.append(result, mirrored && mirrorImage != null ? x - r[i + 1] - r[i + 3] : x + r[i + 1]);
                result = Config.append(result, y + r[i + 2]);
                result = Config.append(result, r[i + 3]);
                result = Config.append(result, r[i + 4]);
            }
        }
        return result;
    }

    /** 在 (x, y) 处画该帧 */
    public final void paint(Graphics g, int index, int row, int x, int y, boolean mirrored) {
        if (row < 0 || row >= getRowLength(index)) {
            return;
        }
        short[] c = cells[indices[index][row]];
        // a region outside the image (a missing picture loads as a 1x1 blank) draws nothing
        if (c[2] <= 0 || c[3] <= 0 || c[0] + c[2] > image.getWidth() || c[1] + c[3] > image.getHeight()) {
            return;
        }
        if (mirrored && mirrorImage != null) {
            g.drawRegion(mirrorImage, mirrorImage.getWidth() - c[0] - c[2], c[1], c[2], c[3], 0,
                    x - c[4] - c[2], y + c[5], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, c[0], c[1], c[2], c[3], 0, x + c[4], y + c[5], Graphics.TOP | Graphics.LEFT);
        }
    }
}
