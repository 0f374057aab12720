/*
 * Runs a purchase flow inside one MenuPanel and reports a single outcome to the caller's
 * PurchaseListener. In state 0 nothing is drawn and input is ignored. State 1 is a choice screen
 * with two buttons, state 2 hands menu commands to a PurchaseUi, and state 3 hands them to an
 * AccountScreen. startPurchase opens the choice screen when the usecoin property is set, and
 * otherwise goes straight to the PurchaseUi. Both screens report back through onPurchaseResult,
 * which either returns to the choice screen or closes the flow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PurchaseController implements Purchasable, PurchaseListener
{
    public PurchaseController(MIDlet app, int screenWidth, int screenHeight)
    {
        // getAppProperty returns null when the property is absent, which leaves useCoin false.
        final String coinFlag = app.getAppProperty("usecoin");
        if (coinFlag != null)
            useCoin = Config.parseFlag(coinFlag);
        // -1 means no remembered menu selection.
        pendingSelection = -1;
        menuView = new MenuPanel(app, screenWidth, screenHeight);
        menuView.setListener(this);
        menuView.setClosable(true);
        shopPanel = new PurchaseUi(menuView);
        coinPurchase = new AccountScreen(menuView);
        // Starts hidden, in state 0.
        setState((byte)0);
    }

    public final void draw(Graphics g)
    {
        if (state == 0)
        {
            return;
        } else
        {
            menuView.paint(g);
            return;
        }
    }

    public final void onKeyPressed(int key)
    {
        if (state == 0)
            return;
        else
            menuView.onKey(key);
        return;
    }

    public final void onPointerPressed(int x, int y)
    {
        if (state == 0)
            return;
        else
            menuView.onPointerPressed(x, y);
        return;
    }

    public final void onPointerDragged(int x, int y)
    {
        if (state == 0)
            return;
        else
            menuView.onDrag(y);
        return;
    }

    /**
     * Every state change clears the panel. Only state 1 rebuilds its items: the product-code text
     * and two buttons. It also restores the selection that onCommand remembered, so a failed
     * purchase returns to the same highlighted button. States 2 and 3 leave the panel empty here.
     */
    private void setState(byte state)
    {
        this.state = state;
        menuView.clear();
        final StringBuffer sb = new StringBuffer();
        if (state == 1)
        {
            // The code is followed by "\n ", and TextBlock splits the text on "\n".
            sb.append((new StringBuffer()).append(productCode).append("\n ").toString());
            messageText = new TextBlock(sb.toString(), "\n");
            smsButton = new MenuButton("\u77ED\u4FE1\u8D2D\u4E70");
            coinButton = new MenuButton("\u900D\u9065\u5E01\u8D2D\u4E70");
            menuView.addItem(messageText);
            menuView.addItem(smsButton);
            menuView.addItem(coinButton);
            if (pendingSelection >= 0)
            {
                menuView.setSelection(pendingSelection);
                pendingSelection = -1;
            }
        }
        // The same soft-button labels are set for every state, including hidden.
        menuView.setButtons("\u786E\u8BA4", "\u8FD4\u56DE");
    }

    /**
     * The listener must be non-null, since every outcome, including a back press, calls it.
     */
    public final void startPurchase(int product, String productName, String price, String productCode, PurchaseListener listener)
    {
        productIndex = product;
        this.productName = productName;
        priceText = price;
        this.productCode = productCode;
        resultListener = listener;
        if (useCoin)
        {
            setState((byte)1);
            return;
        } else
        {
            setState((byte)2);
            shopPanel.open(productIndex, this.productName, priceText, this.productCode, this);
            return;
        }
    }

    public final void onPurchaseResult(int result, String message)
    {
        // Result 0 is success: the flow hides and reports 0.
        if (result == 0)
        {
            setState((byte)0);
            resultListener.onPurchaseResult(0, "\u8D2D\u4E70\u6210\u529F");
            return;
        }
        // On failure with useCoin, the choice screen comes back so the other button can be tried.
        // Without useCoin, the flow hides and reports failure with code 1.
        if (useCoin)
            setState((byte)1);
        else
        {
            setState((byte)0);
            resultListener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
        }
    }

    public final void showMessage(String s)
    {
        resultListener.showMessage(s);
    }

    public final void onCommand(Command command)
    {
        if (state == 1)
        {
            // The selection is saved before setState clears and rebuilds the list.
            pendingSelection = menuView.getSelection();
            if (command.equals(smsButton))
            {
                setState((byte)2);
                shopPanel.open(productIndex, productName, priceText, productCode, this);
            } else
            if (command.equals(coinButton))
            {
                setState((byte)3);
                coinPurchase.open(productIndex, productName, priceText, productCode, this);
            } else
            if (command.equals(menuView.getBackButton()))
            {
                setState((byte)0);
                resultListener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
            }
        } else
        if (state == 2)
            shopPanel.onCommand(command);
        else
        if (state == 3)
            coinPurchase.onCommand(command);
    }

    public final void setMenuVisible(boolean visible)
    {
        menuView.setVisible(visible);
    }

    private byte state;
    private boolean useCoin;
    private MenuPanel menuView;
    private MenuButton coinButton;
    private TextBlock messageText;
    private MenuButton smsButton;
    private PurchaseUi shopPanel;
    private AccountScreen coinPurchase;
    private int pendingSelection;
    private int productIndex;
    private String productName;
    private String priceText;
    private String productCode;
    private PurchaseListener resultListener;
}
