/**
 * Told how a purchase ended (result 0 paid, anything else not paid) and given messages to show.
 */
public interface PurchaseListener
{
    public abstract void onPurchaseResult(int result, String message);

    public abstract void showMessage(String message);
}
