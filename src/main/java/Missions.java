import javax.microedition.lcdui.Graphics;

/**
 * Places a scene event sends the hero to: a frame on the ground under the buildings, and a
 * bobbing arrow over it. A place is done once the hero's foot box reaches it.
 */
public final class Missions
{
    public static void add(short[] area)
    {
        areas = Config.append(areas, area);
    }

    public static void drawLower(Graphics g, int cameraX, int cameraY)
    {
        g.setColor(0x1FE047);
        for (int i = 0; areas != null && i < areas.length; i++)
        {
            g.drawRect(areas[i][0] - cameraX, areas[i][1] - cameraY, areas[i][2] - 1, areas[i][3] - 1);
            g.drawRect(areas[i][0] - cameraX + 2, areas[i][1] - cameraY + 2, areas[i][2] - 5, areas[i][3] - 5);
        }
    }

    public static void drawUpper(Graphics g, int cameraX, int cameraY)
    {
        short[] heroBox = BattleState.hero.getActionRect(1);
        int bob = (Game.app.frame - startFrame) / 3 % 4;
        g.setColor(0x1FE047);
        for (int i = 0; areas != null && i < areas.length; )
        {
            if (heroBox != null && AnimationLoader.overlaps(heroBox, areas[i]))
            {
                short[][] rest = new short[areas.length - 1][];
                System.arraycopy(areas, 0, rest, 0, i);
                System.arraycopy(areas, i + 1, rest, i, rest.length - i);
                areas = rest;
                continue;
            }
            int x = areas[i][0] + areas[i][2] / 2 - cameraX;
            int y = areas[i][1] - cameraY - 4 - bob;
            g.fillTriangle(x - 6, y - 8, x + 6, y - 8, x, y);
            i++;
        }
    }

    // the places of the scene are gone
    public static void clear()
    {
        areas = null;
    }

    // the arrow starts its bob again
    public static void reset()
    {
        startFrame = Game.app.frame;
    }

    private static short[][] areas;
    private static int startFrame;
}
