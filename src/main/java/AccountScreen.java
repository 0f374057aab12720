/*
 * The constructor makes the buttons and fields once, so a nickname and password typed in stay for
 * later purchases. open records the product, price and listener and picks the first page from the
 * remembered login. onCommand then routes each button by the current state, and request shows the
 * wait box before sending through the ServerReplyHandler built with this screen. The static
 * accessors below let code holding the screen set the message, state, login and account figures,
 * and redraw the account page. open must run before onCommand, since the listener is only set
 * there.
 */
import javax.microedition.lcdui.TextField;

/**
 * The 逍遥币 purchase against the game server, on the PurchaseController's MenuPanel. State 0: the
 * login page (nickname, password; command 3). State 1: the account page (coins, discount, the
 * product's price; its button asks for a quote, command 5). State 4: the quote, whose button pays
 * (command 4). State 3: paid; its button or back closes the purchase as paid. Only a payment the
 * server took reaches state 3. ServerReplyHandler applies the answers.
 */
final class AccountScreen
{
    AccountScreen(MenuPanel dialog)
    {
        this.dialog = dialog;
        handler = new ServerReplyHandler(this);
        nameField = new MenuButton("\u6635\u79F0\uFF1A");
        nameField.setValue("");
        passwordField = new MenuButton("\u5BC6\u7801\uFF1A");
        passwordField.setValue("");
        passwordField.secret = true;
        loginButton = new MenuButton("\u767B\u5F55");
        payButton = new MenuButton("\u900D\u9065\u5E01\u652F\u4ED8");
        okButton = new MenuButton("\u786E\u5B9A");
        message = new TextBlock("", "\n");
        // message and okButton together make up the result page handed out by getItems.
        items = new Renderable[] {message, okButton};
    }

    final void open(int product, String productName, String price, String productText, PurchaseListener listener)
    {
        this.productName = productName;
        // A null or blank price string reads as 0 through Config.parseInt.
        this.price = Config.parseInt(price);
        this.listener = listener;
        // loggedIn outlives each open, so once a login has been recorded the next purchase goes
        // straight to the account page.
        if (loggedIn)
        {
            state = 1;
            showAccount(this);
        } else
        {
            state = 0;
            dialog.addItem(new TextBlock("\u767B\u5F55\u900D\u9065\u5E01\u8D26\u6237", "\n"));
            dialog.addItem(nameField);
            dialog.addItem(passwordField);
            dialog.addItem(loginButton);
        }
    }

    final void onCommand(Command command)
    {
        // The back key is told apart from buttons by identity with the dialog's own back button.
        boolean back = command == dialog.getBackButton();
        if (state == 0)
        {
            if (command == nameField)
                dialog.edit(nameField, TextField.ANY);
            else if (command == passwordField)
                dialog.edit(passwordField, TextField.PASSWORD);
            else if (command == loginButton)
                request(3, "");
            else if (back)
                listener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
        } else
        if (state == 1)
        {
            if (command == payButton)
                request(5, (new StringBuffer()).append("\nproduct=").append(productName).append("\nprice=").append(price).toString());
            else if (back)
                listener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
        } else
        if (state == 4)
        {
            if (command == okButton)
                request(4, (new StringBuffer()).append("\nproduct=").append(productName).append("\nprice=").append(price).toString());
            else if (back)
            {
                // Backing out of the quote returns to the account page rather than cancelling the
                // purchase.
                state = 1;
                showAccount(this);
            }
        } else
        if (state == 3 && (command == okButton || back))
            listener.onPurchaseResult(0, "\u8D2D\u4E70\u6210\u529F");
    }

    /** Every command carries the account; the wait box shows until the answer. */
    private void request(int command, String more)
    {
        // The wait box goes up before the send, so the page is covered until an answer is applied.
        dialog.showWait("\u8054\u7F51\u4E2D");
        handler.send(command, (new StringBuffer()).append("nickname=").append(nameField.getValue()).append("\npassword=").append(passwordField.getValue()).append(more).toString());
    }

    /**
     * These static accessors, each taking the screen as argument, are how outside code such as the
     * reply handler reaches this screen's private fields.
     */
    static MenuPanel getDialog(AccountScreen screen)
    {
        return screen.dialog;
    }

    static Renderable[] getItems(AccountScreen screen)
    {
        return screen.items;
    }

    static void setMessage(AccountScreen screen, String text)
    {
        screen.message.setText(text);
    }

    static void setLoggedIn(AccountScreen screen, boolean loggedIn)
    {
        screen.loggedIn = loggedIn;
    }

    static void setNickname(AccountScreen screen, String nickname)
    {
        screen.nickname = nickname;
    }

    static void setCoin(AccountScreen screen, int coin)
    {
        screen.coin = coin;
    }

    static void setDiscount(AccountScreen screen, int discount)
    {
        screen.discount = discount;
    }

    /**
     * onCommand acts only on states 0, 1, 3 and 4; any other value makes it ignore every command.
     */
    static void setState(AccountScreen screen, byte state)
    {
        screen.state = state;
    }

    /** The account page: who is logged in, the coins, the discount (percent paid) and the price. */
    static void showAccount(AccountScreen screen)
    {
        // Clearing first removes the login rows or an earlier account page, so only one copy
        // shows.
        screen.dialog.clear();
        // The block reads, one per line: the nickname; the coins; the discount with a percent sign
        // (80 shows as 80%); and the product name with the price and the coin label.
        screen.dialog.addItem(new TextBlock((new StringBuffer()).append("\u6635\u79F0\uFF1A").append(screen.nickname).append("\n\u900D\u9065\u5E01\uFF1A").append(screen.coin).append("\n\u6298\u6263\uFF1A").append(screen.discount).append("%\n").append(screen.productName).append("\uFF1A").append(screen.price).append("\u900D\u9065\u5E01").toString(), "\n"));
        screen.dialog.addItem(screen.payButton);
    }

    private final MenuPanel dialog;
    private final ServerReplyHandler handler;
    private final MenuButton nameField;
    private final MenuButton passwordField;
    private final MenuButton loginButton;
    private final MenuButton payButton;
    private final MenuButton okButton;
    private final TextBlock message;
    private final Renderable[] items;
    private PurchaseListener listener;
    private String productName;
    private int price;
    /**
     * Changed only through setLoggedIn; open reads it to choose the login or account page.
     */
    private boolean loggedIn;
    private String nickname;
    private int coin;
    private int discount;
    /**
     * Starts at 0 and is set by open, by the back step from the quote, and through setState.
     */
    private byte state;
}
