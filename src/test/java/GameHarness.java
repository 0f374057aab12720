import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet Main once in this JVM on MicroEmulator's headless host (system class loader, so
 * tests see the game's statics) and drives it with keys, frames and reflection.
 */
public final class GameHarness
{
    private static boolean started;

    public static synchronized void start() throws Exception
    {
        if (started)
            return;
        started = true;
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "game.jad", "Main"});
        waitFor(new Condition() {
            public boolean holds() throws Exception
            {
                return Game.app != null && Game.app.title != null && ((Number) field(Game.app.title, "state")).intValue() == 1;
            }
        }, 20000);
    }

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition c, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** A device key press and release, as the emulator delivers them. */
    public static void key(int code) throws Exception
    {
        Game.app.keyPressed(code);
        Game.app.keyReleased(code);
        Thread.sleep(40);
    }

    /** Paints one frame into an off-screen image and returns it. */
    public static Image frame() throws Exception
    {
        Image img = Image.createImage(Game.app.screenWidth, Game.app.screenHeight);
        Graphics g = img.getGraphics();
        synchronized (Game.app)
        {
            Game.app.paint(g);
        }
        return img;
    }

    public static Object field(Object target, String name) throws Exception
    {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Object o = target instanceof Class ? null : target;
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void setField(Object target, String name, Object value) throws Exception
    {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Object o = target instanceof Class ? null : target;
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Brings the game into play (subState 0) from the title or from play. */
    public static void play() throws Exception
    {
        // A test that failed half-way may have left a box or a menu screen open.
        for (int i = 0; i < 5 && Game.app.title == null && Game.app.manager != null
                && (MessageBox.isShowing() || Game.app.manager.subState == 1); i++)
            key(-7);
        waitFor(new Condition() {
            public boolean holds() throws Exception
            {
                return !MessageBox.isShowing() && (Game.app.title == null
                        || ((Number) field(Game.app.title, "state")).intValue() >= 1);
            }
        }, 10000);
        if (Game.app.title != null)
        {
            if (((Number) field(Game.app.title, "state")).intValue() == 1)
                key('5');
            ItemGrid menu = (ItemGrid) field(Game.app.title, "menu");
            while (!"开始游戏".equals(menu.getSelected()))
                key(-3);
            key(-5);
        }
        waitPlay();
    }

    /** Waits for play, through the start scene's opening event (its message and ability boxes). */
    public static void waitPlay() throws Exception
    {
        // Play must hold for 200 ms: the opening event starts on the first frame of play.
        waitFor(new Condition() {
            long since;

            public boolean holds() throws Exception
            {
                GameManager m = Game.app.manager;
                if (m != null && m.state == 3 && (MessageBox.isShowing() || m.subState == 7))
                    key(-5);
                if (m == null || m.state != 3 || m.subState != 0 || MessageBox.isShowing()
                        || ((Byte) field(m.world, "stage")) != 0)
                    since = 0;
                else if (since == 0)
                    since = System.currentTimeMillis();
                return since != 0 && System.currentTimeMillis() - since >= 200;
            }
        }, 20000);
    }
}
