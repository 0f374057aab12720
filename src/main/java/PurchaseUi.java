import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS purchase: shows the product of row product of the GameData sms table, and on the pay
 * button sends its code (smsCodes) to its service number (smsSenders) smsTimes times, on a thread
 * of its own. Only when every message went out is the purchase paid; a failed send shows 购买失败.
 */
final class PurchaseUi implements Runnable
{
    PurchaseUi(MenuPanel panel)
    {
        this.panel = panel;
    }

    final void open(int product, String productName, String price, String productText, PurchaseListener listener)
    {
        this.product = product;
        this.listener = listener;
        panel.addItem(new TextBlock((new StringBuffer()).append(productName).append("\n").append(productText).append("\n\u9700\u53D1\u9001").append(GameData.smsTimes[product]).append("\u6761\u77ED\u4FE1").toString(), "\n"));
        payButton = new MenuButton("\u53D1\u9001\u77ED\u4FE1");
        panel.addItem(payButton);
    }

    final void onCommand(Command command)
    {
        if (command == payButton)
        {
            panel.showWait("\u77ED\u4FE1\u53D1\u9001\u4E2D");
            (new Thread(this)).start();
        } else
        if (command == panel.getBackButton())
            listener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
    }

    public final void run()
    {
        boolean sent = false;
        MessageConnection connection = null;
        try
        {
            connection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(GameData.smsSenders[product]).toString());
            for (int i = 0; i < GameData.smsTimes[product]; i++)
            {
                // typed Message, not TextMessage: then loading this class needs no JSR-120 class,
                // and where there is none Connector.open fails first (购买失败)
                Message message = connection.newMessage(MessageConnection.TEXT_MESSAGE);
                ((TextMessage)message).setPayloadText(GameData.smsCodes[product]);
                connection.send(message);
            }
            sent = true;
        } catch (Exception e)
        {
            // no SMS support, refused by the player, or a send failed
            e.printStackTrace();
        } finally
        {
            try
            {
                if (connection != null)
                    connection.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        panel.reset();
        if (sent)
        {
            listener.onPurchaseResult(0, "\u8D2D\u4E70\u6210\u529F");
        } else
        {
            panel.showError("\u8D2D\u4E70\u5931\u8D25");
            listener.onPurchaseResult(1, "\u8D2D\u4E70\u5931\u8D25");
        }
    }

    private final MenuPanel panel;
    private PurchaseListener listener;
    private int product;
    private MenuButton payButton;
}
