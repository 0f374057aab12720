import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's non-player characters placed by its events: neutral actors that stand, walk and act
 * as the script tells them (the enemy AI never runs for them), with a speech bubble while talking.
 */
public final class NpcManager
{
    public static void add(BattleActor npc)
    {
        GameManager.session.register(npc);
        npcs.addElement(npc);
        lines.addElement(null);
        lineEnds.addElement(null);
    }

    public static void talk(int id, String text, int durationMs)
    {
        for (int i = 0; i < npcs.size(); i++)
            if (((BattleActor) npcs.elementAt(i)).id == id)
            {
                lines.setElementAt(text, i);
                lineEnds.setElementAt(new Long(System.currentTimeMillis() + durationMs), i);
            }
    }

    // animation and scripted moves of every npc
    public static void updateAi()
    {
        for (int i = 0; i < npcs.size(); i++)
            ((BattleActor) npcs.elementAt(i)).update();
    }

    // a bubble whose time is up goes
    public static void updateActions()
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < npcs.size(); i++)
            if (lineEnds.elementAt(i) != null && now >= ((Long) lineEnds.elementAt(i)).longValue())
            {
                lines.setElementAt(null, i);
                lineEnds.setElementAt(null, i);
            }
    }

    public static void draw(Graphics g, int cameraX, int cameraY)
    {
        for (int i = 0; i < npcs.size(); i++)
        {
            String text = (String) lines.elementAt(i);
            if (text == null)
                continue;
            BattleActor npc = (BattleActor) npcs.elementAt(i);
            int w = Config.font.stringWidth(text) + 6;
            int h = Config.lineHeight + 2;
            int x = npc.posX - cameraX - w / 2;
            int y = npc.getHeadY() - cameraY - h - 4;
            g.setColor(0xffffff);
            g.fillRoundRect(x, y, w, h, 6, 6);
            g.setColor(0x191B1D);
            g.drawRoundRect(x, y, w, h, 6, 6);
            g.setFont(Config.font);
            g.drawString(text, x + 3, y + 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void reset()
    {
        npcs = new Vector();
        lines = new Vector();
        lineEnds = new Vector();
    }

    private static Vector npcs = new Vector();
    private static Vector lines = new Vector();
    private static Vector lineEnds = new Vector();
}
