import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. The first start creates the one game canvas, shows it, starts its loop and opens the
 * title menu; a later startApp after a pause only shows the canvas again.
 */
public final class Main extends MIDlet
{
    protected void startApp()
    {
        if (self == null)
        {
            self = this;
            Game.app = new Game();
            Display.getDisplay(this).setCurrent(Game.app);
            Game.app.start();
            Game.app.returnToMenu();
        } else
            Display.getDisplay(this).setCurrent(Game.app);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        Game.app.stop();
        notifyDestroyed();
    }

    public static Main self;
}
