/*
 * Holds the scene's actors and its building sprites and draws them in three passes. Actors enter
 * through register and leave through spawnActive, and each call swaps in a copy of the array one
 * longer or one shorter. load reads a tab-separated sprite table and files each kept building into
 * layer 0, 1 or 2. setRoleType and setTaskFlags must come before load, since load filters rows
 * with them, and setView must come before the draw calls, which shift world coordinates by the
 * view's corner. Block queries gather the buildings' rectangles of one kind from every layer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 场景层：登记的角色（主角、敌人、NPC、地面物品）与建筑精灵。建筑文件（/building/*.dat）：
 * <pre>
 * sprite:
 * 动画文件	动作索引	x	y	层(0 下 1 中 2 上)	角色类型(0 不限，或 1,2)	任务标记(0 总是显示，或其中任一已完成时显示)
 * spriteEnd
 * </pre>
 * 中层的建筑与角色按 y 排序后一起画，建筑的 1 类判定框参与阻挡。
 */
public final class SessionState {
    /**
     * Replaced, never changed in place, by register and spawnActive, so a reader holding the old
     * array keeps a consistent list; null until the first register.
     */
    public Actor[] actors;
    // 建筑精灵，按层
    private LevelCursor[][] sprites = new LevelCursor[3][];
    /**
     * Compared with column 5 of each building row in load, so it must be set before load.
     */
    private byte roleType;
    /**
     * A row whose column 6 is not "0" is kept only when one of its flags is in this list; must be
     * set before load.
     */
    private short[] taskFlags;
    /**
     * Top-left of the visible world area; the draw methods translate by it so that world
     * coordinates land on screen.
     */
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;

    public final synchronized void register(Actor actor) {
        // Grows by one on each call, so n registrations cost n copies; the newest actor goes last
        // and, at equal y, is drawn after the earlier ones.
        Actor[] grown = new Actor[actors == null ? 1 : actors.length + 1];
        if (actors != null) {
            System.arraycopy(actors, 0, grown, 0, actors.length);
        }
        grown[grown.length - 1] = actor;
        actors = grown;
    }

    /** 退出战斗（残骸）：仍画出，不再被击中、阻挡或追踪 */
    public final void retire(Actor actor) {
        // The actor stays in actors and drawMiddle still paints it; only the flag changes.
        actor.active = false;
    }

    /** 移出场景 */
    public final synchronized void spawnActive(Actor actor) {
        for (int i = 0; actors != null && i < actors.length; i++) {
            // Matches by identity and removes the first occurrence only; an actor not in the list
            // leaves the array untouched. Removing index 1 of [a, b, c] copies a, then c, into [a,
            // c].
            if (actors[i] == actor) {
                Actor[] shrunk = new Actor[actors.length - 1];
                System.arraycopy(actors, 0, shrunk, 0, i);
                System.arraycopy(actors, i + 1, shrunk, i, shrunk.length - i);
                actors = shrunk;
                return;
            }
        }
    }

    public final void setRoleType(byte roleType) {
        this.roleType = roleType;
    }

    public final void setTaskFlags(short[] taskFlags) {
        this.taskFlags = taskFlags;
    }

    /** 读入建筑：动画在 spriteDir 下，图片在 picsDir 下；按角色类型与任务标记筛选 */
    public final void load(String path, String spriteDir, String picsDir) {
        String[][] rows = Config.parseTable(Config.readText(path), "sprite:", "spriteEnd", null, "\t");
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            // A type column of "0" keeps the row for any role; otherwise the comma list must
            // contain roleType, so "1,2" drops the row while roleType is 3.
            if (!row[5].equals("0") && !Config.contains(Config.splitShorts(row[5], ","), roleType)) {
                continue;
            }
            if (!row[6].equals("0") && !Config.containsAny(taskFlags, Config.splitShorts(row[6], ","))) {
                continue;
            }
            LevelCursor sprite = new LevelCursor();
            sprite.data = LevelLoader.load(spriteDir + row[0], picsDir, false, 0);
            sprite.setIndex(Config.parseInt(row[1]));
            sprite.setPosition(Config.parseInt(row[2]), Config.parseInt(row[3]));
            // Must be 0, 1 or 2, because it indexes the three-layer array.
            int layer = Config.parseInt(row[4]);
            // Rows are appended in file order, so a later building in a layer paints over an
            // earlier one in drawLower and drawUpper.
            LevelCursor[] grown = new LevelCursor[sprites[layer] == null ? 1 : sprites[layer].length + 1];
            if (sprites[layer] != null) {
                System.arraycopy(sprites[layer], 0, grown, 0, sprites[layer].length);
            }
            grown[grown.length - 1] = sprite;
            sprites[layer] = grown;
        }
    }

    /** 建筑动画推进一帧 */
    public final void update() {
        for (int layer = 0; layer < sprites.length; layer++) {
            for (int i = 0; sprites[layer] != null && i < sprites[layer].length; i++) {
                // Every building in every layer steps its animation once per call.
                sprites[layer][i].advance(true);
            }
        }
    }

    public final void setView(int x, int y, int width, int height) {
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }

    /** (x, y) 为可视区左上角在屏幕上的位置 */
    public final void drawLower(Graphics g, int x, int y) {
        drawSprites(g, sprites[0], x, y);
    }

    /** 中层建筑与全部角色，按 y 从上到下 */
    public final void drawMiddle(Graphics g, int x, int y) {
        // A local reference, so a register or spawnActive from another thread during this draw
        // cannot swap the array while it is being read.
        Actor[] list = actors;
        int n = (list == null ? 0 : list.length) + (sprites[1] == null ? 0 : sprites[1].length);
        // Layer 1 cursors share this array with the actors, so both are sorted by posY together.
        Actor[] sorted = new Actor[n];
        int count = 0;
        for (int i = 0; list != null && i < list.length; i++) {
            sorted[count++] = list[i];
        }
        for (int i = 0; sprites[1] != null && i < sprites[1].length; i++) {
            sorted[count++] = sprites[1][i];
        }
        // Insertion sort on posY with a strict comparison, so equal y keeps the fill order, actors
        // before middle buildings. y values 50, 30, 40 become 30, 40, 50 and are drawn top to
        // bottom, so lower objects cover higher ones.
        for (int i = 1; i < count; i++) {
            Actor a = sorted[i];
            int j = i - 1;
            while (j >= 0 && sorted[j].posY > a.posY) {
                sorted[j + 1] = sorted[j];
                j--;
            }
            sorted[j + 1] = a;
        }
        // Maps world to screen: with view corner (100, 60) and screen origin (0, 20), world point
        // (150, 100) is drawn at (50, 60). The opposite translate afterwards restores g.
        g.translate(x - viewX, y - viewY);
        for (int i = 0; i < count; i++) {
            if (sorted[i] instanceof Enemy) {
                ((Enemy) sorted[i]).paintWithHp(g);
            } else {
                sorted[i].paint(g);
            }
        }
        g.translate(viewX - x, viewY - y);
    }

    public final void drawUpper(Graphics g, int x, int y) {
        drawSprites(g, sprites[2], x, y);
    }

    private void drawSprites(Graphics g, LevelCursor[] list, int x, int y) {
        g.translate(x - viewX, y - viewY);
        for (int i = 0; list != null && i < list.length; i++) {
            list[i].paint(g);
        }
        g.translate(viewX - x, viewY - y);
    }

    /** 调试（世界坐标）：角色判定框，建筑阻挡框 */
    public final void drawDebug(Graphics g) {
        for (int i = 0; actors != null && i < actors.length; i++) {
            if (actors[i] instanceof BattleActor) {
                ((BattleActor) actors[i]).drawOverlay(g);
            }
        }
        g.setColor(0xFF8000);
        // Kind 1 boxes are the ones that block; they are drawn in orange after the actors' own
        // overlays.
        short[] blocks = getRects(null, 1);
        for (int i = 0; blocks != null && i + 3 < blocks.length; i += 4) {
            g.drawRect(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3]);
        }
    }

    /** rects（每 4 个数一个）是否碰到建筑的 kind 类判定框 */
    public final boolean checkBlock(short[] rects, int kind) {
        return AnimationLoader.overlaps(rects, getRects(null, kind));
    }

    /** 与 area 相交的建筑 kind 类判定框（area 为 null 时全部），每 4 个数一个；没有时为 null */
    public final short[] getRects(short[] area, int kind) {
        short[] result = null;
        for (int layer = 0; layer < sprites.length; layer++) {
            for (int i = 0; sprites[layer] != null && i < sprites[layer].length; i++) {
                short[] r = sprites[layer][i].getRects(kind);
                // Takes one x, y, width, height group per step; a trailing group shorter than four
                // values is skipped.
                for (int j = 0; r != null && j + 3 < r.length; j += 4) {
                    // With area null every box is kept; otherwise only boxes overlapping area,
                    // whose first four values are read as its x, y, width and height.
                    if (area == null || AnimationLoader.overlaps(area[0], area[1], area[2], area[3], r[j], r[j + 1], r[j + 2], r[j + 3])) {
                        for (int k = 0; k < 4; k++) {
                            // The result grows one value at a time and stays null when no box
                            // matches.
                            result = Config.append(result, r[j + k]);
                        }
                    }
                }
            }
        }
        return result;
    }
}
