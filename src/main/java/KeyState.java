import javax.microedition.rms.RecordStore;

/**
 * The title's and the challenge's requests to the game server: request 1 asks for the rank list,
 * request 2 uploads the challenge score, both under the player's name. The name is made once and
 * kept in the record store, so the server finds the player's own row in later runs too.
 */
final class KeyState extends NetworkController
{
    static KeyState getInstance()
    {
        if (instance == null)
            instance = new KeyState();
        return instance;
    }

    /** Reads the player's name from the record store; the first run makes one and keeps it. */
    static void reset()
    {
        instance = null;
        try
        {
            RecordStore store = RecordStore.openRecordStore("player", true);
            if (store.getNumRecords() == 0)
            {
                byte[] name = (new StringBuffer()).append("\u73A9\u5BB6").append(1000 + (System.currentTimeMillis() & 0x7fffffffL) % 9000L).toString().getBytes("UTF-8");
                store.addRecord(name, 0, name.length);
            }
            playerName = new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** On and off every 300 ms: the player's own rank row blinks. */
    static boolean isHighlightOn()
    {
        return (System.currentTimeMillis() / 300L & 1L) == 0L;
    }

    /**
     * The answer reaches listener.onMessage(requestId, errorCode, text): errorCode 0 when the
     * server took the request, 2 when it could not be reached, 3 when it refused.
     */
    final void request(int requestId, MessageListener listener)
    {
        if (busy)
            return;
        this.listener = listener;
        StringBuffer body = (new StringBuffer()).append("name=").append(playerName);
        if (requestId == 2)
            body.append("\nscore=").append(Challenge.getScore());
        send(requestId, body.toString());
    }

    final void onReply(int requestId, int status, String message)
    {
        listener.onMessage((byte)requestId, (byte)status, message);
    }

    private static KeyState instance;
    private static String playerName;
    private MessageListener listener;
}
