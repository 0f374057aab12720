/*
 * Full-screen canvas that hands paint, key and pointer events to a ScreenManager, first mapping
 * key codes through KeyCodes.toGameKey. start launches one repaint thread unless one is running,
 * and stop clears the flag so the loop ends after its current pass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    public GameCanvas(ScreenManager screenManager)
    {
        setFullScreenMode(true);
        controller = screenManager;
    }

    public final void paint(Graphics g)
    {
        controller.paint(g);
    }

    public final void keyPressed(int keyCode)
    {
        keyCode = KeyCodes.toGameKey(keyCode);
        controller.keyPressed(keyCode);
    }

    public final void pointerPressed(int x, int y)
    {
        controller.pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y)
    {
        controller.pointerDragged(x, y);
    }

    public final void start()
    {
        if (!running)
        {
            running = true;
            (new Thread(this)).start();
        }
    }

    public final void stop()
    {
        running = false;
    }

    public final void run()
    {
        while (running)
        {
            repaint();
            // serviceRepaints blocks until the paint finishes, so each frame is fully drawn before
            // the 30 ms sleep, which keeps the loop under about 33 frames per second.
            serviceRepaints();
            try
            {
                Thread.sleep(30L);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private ScreenManager controller;
    private boolean running;
}
