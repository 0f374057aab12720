/**
 * Told when a panel or sub-screen closes.
 */
public interface GameEventSink
{
    void fire();
}
