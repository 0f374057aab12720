import java.io.UnsupportedEncodingException;

/**
 * Sends one request at a time to the game server (the addresses come from the JAD) and hands the
 * answer to onReply. busy is set while a request runs.
 */
abstract class NetworkController
{
    static String getPrimaryUrl()
    {
        return Main.self.getAppProperty("server-primary");
    }

    static String getAlternateUrl()
    {
        return Main.self.getAppProperty("server-alternate");
    }

    static String getOnlineHost()
    {
        return Main.self.getAppProperty("online-host");
    }

    /**
     * The body is "key=value" lines in UTF-8, the first being cmd=requestId; HttpPoster posts it
     * on its own thread.
     */
    final void send(int requestId, String body)
    {
        HttpPoster poster = new HttpPoster(this);
        poster.requestId = requestId;
        poster.callback = this;
        body = (new StringBuffer()).append("cmd=").append(requestId).append("\n").append(body).toString();
        try
        {
            poster.payload = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            poster.payload = body.getBytes();
        }
        pendingId = requestId;
        poster.send();
    }

    /**
     * The answer of the request that runs, or of one the NetworkTask gave up on (then dropped).
     * Every answer is checked for cheat codes.
     */
    final synchronized void onResponse(int requestId, int status, String message)
    {
        if (pendingId < 0)
            return;
        pendingId = -1;
        CheatFlags.check(message);
        onReply(requestId, status, message);
    }

    /** Called by NetworkTask when no answer came in time. */
    final void timeOut()
    {
        busy = false;
        onResponse(pendingId, 2, "\u8054\u7F51\u8D85\u65F6");
    }

    abstract void onReply(int requestId, int status, String message);

    boolean busy;
    private int pendingId = -1;
}
