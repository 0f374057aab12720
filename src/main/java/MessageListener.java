/**
 * Receives a text with a category byte and a level byte.
 */
public interface MessageListener
{

    public abstract void onMessage(byte category, byte level, String text);
}
