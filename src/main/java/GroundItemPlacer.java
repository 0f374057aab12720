/**
 * Places a ground item as a queued task. execute checks the item array's length against the kind
 * given by its first element, then picks a position and registers a new GroundItemManager there.
 * With random placement it tries spots near the given point and rejects any that the tile map
 * blocks or that fall outside the map. After ten rejections it keeps the given point. The
 * constructor narrows its int coordinates to shorts.
 */
final class GroundItemPlacer implements Task {
    private short[] groundItems;
    private short posX;
    private short posY;
    private boolean randomPlacement;

    public GroundItemPlacer(short[] groundItems, int posX, int posY, boolean randomPlacement) {
        this.groundItems = groundItems;
        this.posX = (short) posX;
        this.posY = (short) posY;
        this.randomPlacement = randomPlacement;
    }

    @Override
    public final void execute() {
        // Validate groundItems array
        boolean valid;
        // Kind 1 needs at least two elements and kind 2 at least three, while any other first
        // value passes, so {1} is rejected and {3} is accepted.
        if (groundItems[0] == 1) {
            if (groundItems.length < 2) {
                valid = false;
            } else {
                valid = true;
            }
        } else if (groundItems[0] == 2) {
            if (groundItems.length < 3) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }

        if (!valid) {
            System.out.println(new StringBuffer()
                    .append("地面物品信息参数错误！ length : ")
                    .append(groundItems != null ? groundItems.length : 0)
                    .toString());
            return;
        }

        // Calculate placement position
        short finalX = posX;
        short finalY = posY;

        if (randomPlacement) {
            boolean needRetry;
            short candidateX = 0;
            short candidateY = 0;
            byte attempts = 0;
            do {
                // Each try draws a point between 8 below and 8 above the given coordinates on each
                // axis.
                candidateX = (short) AnimationLoader.randomBetween(posX - 8, posX + 8);
                candidateY = (short) AnimationLoader.randomBetween(posY - 8, posY + 8);

                // The candidate is tested as a zero-size rectangle against the tile map, and
                // against a rectangle spanning the whole map.
                boolean blockedByTile = Game.app.manager.menu.tileMap
                        .checkBlock(new short[] {candidateX, candidateY, 0, 0}, 1);
                boolean blockedByBounds = !AnimationLoader.isInside(candidateX, candidateY,
                        new short[] {0, 0,
                                Game.app.manager.menu.mapWidth,
                                Game.app.manager.menu.mapHeight});

                needRetry = blockedByTile || blockedByBounds;
                if (needRetry) {
                    attempts++;
                }

                // On the tenth rejected candidate the loop ends at the given position, even if
                // that spot is itself blocked.
                if (attempts >= 10) {
                    candidateX = posX;
                    candidateY = posY;
                    needRetry = false;
                    System.out.println("循环次数满，强行设置地面物品位置");
                }
            } while (needRetry);

            finalX = candidateX;
            finalY = candidateY;
        }

        GroundItemManager item = new GroundItemManager(groundItems, finalX, finalY);
        GroundItemManager.register(item);
    }
}
