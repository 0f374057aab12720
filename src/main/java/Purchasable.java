/**
 * Takes the commands of a MenuPanel: a chosen button or the back key.
 */
public interface Purchasable
{
    public abstract void onCommand(Command command);
}
