import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The one full-screen game canvas. Paints the title menu or the GameManager, then the message box;
 * routes keys and taps to whichever is shown. Its loop advances the frame counter and repaints about
 * every 30 ms.
 */
public final class Game extends Canvas implements Runnable
{
    public Game()
    {
        setFullScreenMode(true);
        screenWidth = (short)getWidth();
        screenHeight = (short)getHeight();
        GameData.loadPositions();
        StatusBar.loadOrImage();
        SceneScreen.loadImages();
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
            frame++;
            arrowOffset = (frame >> 2) & 1;
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(30L);
            } catch (InterruptedException e)
            {
            }
        }
    }

    protected final void sizeChanged(int w, int h)
    {
        screenWidth = (short)w;
        screenHeight = (short)h;
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Config.font);
        MainMenuScreen t = title;
        GameManager m = manager;
        if (t != null)
            t.paint(g);
        else if (m != null)
            m.render(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        MessageBox.paint(g);
    }

    protected final void keyPressed(int keyCode)
    {
        int key = KeyCodes.toGameKey(keyCode);
        setKey(key, true);
        if (MessageBox.isShowing())
            MessageBox.keyPressed(key);
        else if (title != null)
            title.keyPressed(key);
        else if (manager != null)
            manager.onKeyInput(key);
    }

    protected final void keyReleased(int keyCode)
    {
        setKey(KeyCodes.toGameKey(keyCode), false);
    }

    protected final void pointerPressed(int x, int y)
    {
        if (title == null && manager != null && !MessageBox.isShowing())
            manager.menu.pointerPressed(x, y);
    }

    private static void setKey(int key, boolean down)
    {
        if (key >= 0 && key < 64)
            heldKeys = down ? heldKeys | (1L << key) : heldKeys & ~(1L << key);
    }

    /**
     * True while the game key (1 up, 6 down, 2 left, 5 right, 8 fire) is held.
     */
    public static boolean isKeyDown(int key)
    {
        return key >= 0 && key < 64 && (heldKeys & (1L << key)) != 0;
    }

    /**
     * 开始游戏: the hero is created and the start scene loads.
     */
    public final void startGame()
    {
        BattleHero.init();
        manager = new GameManager();
        manager.startLoading();
        title = null;
    }

    /**
     * The title menu loads again; its loading leaves the scene.
     */
    public final void returnToMenu()
    {
        MainMenuScreen t = new MainMenuScreen();
        t.startLoading();
        title = t;
    }

    /**
     * 重新开始: the scene is left and the challenge starts again at the start scene.
     */
    public final void restart()
    {
        GameManager.exitScene();
        startGame();
    }

    public final void present()
    {
        repaint();
    }

    public final void playSound(int sound)
    {
        try
        {
            Manager.playTone(60 + sound % 24, 80, 60);
        } catch (Exception e)
        {
        }
    }

    public static Game app;
    public short screenWidth;
    public short screenHeight;
    public int frame;
    public int arrowOffset;
    public Object cachedData;
    public GameManager manager;
    public MainMenuScreen title;
    private boolean running;
    private static long heldKeys;
}
