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
}
