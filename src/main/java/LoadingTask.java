import javax.microedition.lcdui.Graphics;

/**
 * The curtain drawn over a freshly loaded scene: two black halves that draw back to the top and
 * bottom edges, a little more on every paint, before play starts.
 */
public final class LoadingTask {
    private static final int STEPS = 12;
    private int step;

    public final void reset() {
        step = 0;
    }

    public final void draw(Graphics g) {
        int h = Game.app.screenHeight / 2 * (STEPS - step) / STEPS;
        g.setColor(0);
        g.fillRect(0, 0, Game.app.screenWidth, h);
        g.fillRect(0, Game.app.screenHeight - h, Game.app.screenWidth, h);
        if (step < STEPS) {
            step++;
        }
    }

    public final boolean isFinished() {
        return step >= STEPS;
    }
}
