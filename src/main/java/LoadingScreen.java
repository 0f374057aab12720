import javax.microedition.lcdui.Graphics;

/**
 * Loads on its own thread: start() runs the callback's update (the loading work, which reports its
 * progress through setProgress) and then its render (loading done), while the canvas keeps painting
 * this screen. kind 0 is the title's loading, kind 1 a scene's.
 */
public final class LoadingScreen implements Runnable {
    private GameCallback callback;
    private byte kind;
    private int percent;
    private String text;

    public LoadingScreen(GameCallback callback, byte kind) {
        this.callback = callback;
        this.kind = kind;
        this.text = kind == 0 ? "正在加载..." : "正在加载场景...";
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        callback.update();
        callback.render();
    }

    public final void setProgress(int percent, String text) {
        this.percent = percent;
        this.text = text;
    }

    /**
     * Moves the bar and keeps the text.
     */
    public final void setProgress(int percent) {
        this.percent = percent;
    }

    public final void paint(Graphics g) {
        int w = Game.app.screenWidth;
        int h = Game.app.screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        int barWidth = w * 2 / 3;
        int barY = h * 2 / 3;
        StatusBar.drawProgressBar(g, percent, 0xffcc00, 100, 0x404040, (w - barWidth) / 2, barY, barWidth);
        g.setFont(Config.font);
        g.setColor(0xffffff);
        g.drawString(text, w / 2, barY - 4, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(percent + "%", w / 2, barY + 12, Graphics.TOP | Graphics.HCENTER);
    }
}
