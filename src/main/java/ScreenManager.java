/*
 * Wraps a PurchaseController behind a loading canvas. startNetwork shows the canvas and starts a
 * purchase with this object as listener. onPurchaseResult passes the result to the parent
 * listener, stops the canvas and restores the screen that was current at construction. Painting,
 * key and pointer input are forwarded to the controller.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ScreenManager implements PurchaseListener {
    private MIDlet midlet;
    private Displayable previousScreen;
    private GameCanvas loadingScreen;
    private PurchaseController gameView;
    private PurchaseListener parentScreen;

    public void paint(Graphics g) {
        this.gameView.draw(g);
    }

    public void keyPressed(int keyCode) {
        this.gameView.onKeyPressed(keyCode);
    }

    public void pointerPressed(int x, int y) {
        this.gameView.onPointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        this.gameView.onPointerDragged(x, y);
    }

    public ScreenManager(MIDlet midlet, short screenWidth, short screenHeight,
                         boolean unused, PurchaseListener listener) {
        this.midlet = midlet;
        // Captured once here, so the screen restored after a purchase is the one shown when this
        // object was built, not when startNetwork was called.
        this.previousScreen = Display.getDisplay(midlet).getCurrent();
        this.loadingScreen = new GameCanvas(this);
        this.gameView = new PurchaseController(midlet, screenWidth, screenHeight);
        this.gameView.setMenuVisible(false);
        this.parentScreen = listener;
    }

    public void startNetwork(int type, String url, String param1, String param2) {
        this.loadingScreen.start();
        Display.getDisplay(this.midlet).setCurrent(this.loadingScreen);
        this.gameView.startPurchase(type, url, param1, param2, this);
    }

    @Override
    public void showMessage(String message) {
        this.parentScreen.showMessage(message);
    }

    @Override
    public void onPurchaseResult(int code, String message) {
        this.parentScreen.onPurchaseResult(code, message);
        // The parent is told first, and only then does the canvas stop and the saved screen
        // return.
        this.loadingScreen.stop();
        Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
    }
}
