/*
 * Builds a LevelData from one .av text: the image named by img and, if asked, a mirrored copy;
 * then each frame's cell numbers and its hit boxes, flattened five numbers per box; then the
 * action index table, sized by the highest index listed.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 读入 .av 动画文本：
 * <pre>
 * img=图片文件名（在 imageDir 下）
 * frame:
 * 图中x,图中y,宽,高,偏移x,偏移y	类型,x,y,宽,高|类型,x,y,宽,高…（没有判定框写 0）
 * …（第 n 行为帧 n）
 * frameEnd
 * index:
 * 动作索引	帧号,帧号,…
 * indexEnd
 * </pre>
 * 没有写到的动作索引为空。
 */
public final class LevelLoader {

    /** 文件缺失时返回 null；mirror 为真时另备一张水平翻转的图 */
    public static LevelData load(String file, String imageDir, boolean mirror, int layer) {
        String text = Config.readText(file);
        if (text == null) {
            return null;
        }
        LevelData data = new LevelData();
        data.image = AnimationLoader.loadImage(null, imageDir + "/" + Config.readString(text, "img"), layer, true);
        if (mirror) {
            // The mirror flips the whole image, so LevelData.paint finds a frame's region at image
            // width minus x minus width.
            data.mirrorImage = Image.createImage(data.image, 0, 0, data.image.getWidth(), data.image.getHeight(), Sprite.TRANS_MIRROR);
        }

        String[][] frames = Config.parseTable(text, "frame:", "frameEnd", null, "\t");
        data.cells = new short[frames.length][];
        data.rects = new short[frames.length][];
        for (int i = 0; i < frames.length; i++) {
            data.cells[i] = Config.splitShorts(frames[i][0], ",");
            // A missing box column or one reading "0" leaves rects[i] null, and getRects then
            // returns null for that frame.
            if (frames[i].length > 1 && frames[i][1] != null && !frames[i][1].equals("0")) {
                short[][] boxes = Config.splitNested(frames[i][1], "|", ",");
                for (int j = 0; j < boxes.length; j++) {
                    for (int k = 0; k < boxes[j].length; k++) {
                        data.rects[i] = Config.append(data.rects[i], boxes[j][k]);
                    }
                }
            }
        }

        String[][] rows = Config.parseTable(text, "index:", "indexEnd", null, "\t");
        int count = 0;
        // The table is sized by the largest index, not by the row count. Rows for indices 0 and 3
        // give four slots, with 1 and 2 left null, which getRowLength reports as length 0.
        for (int i = 0; i < rows.length; i++) {
            count = Math.max(count, Config.parseInt(rows[i][0]) + 1);
        }
        data.indices = new short[count][];
        for (int i = 0; i < rows.length; i++) {
            data.indices[Config.parseInt(rows[i][0])] = Config.splitShorts(rows[i][1], ",");
        }
        return data;
    }
}
