/*
 * Sends a prepared byte payload as an HTTP POST on its own thread and reports the outcome through
 * the callback's onResponse as a status number and a message. send starts the worker when a
 * payload is set, marks the shared controller busy and starts a NetworkTask thread on the same
 * controller. run waits half a second, tries the primary URL and falls back to the alternate URL.
 * It then parses a 200 reply as a short code, a result byte and a UTF string. On every exit, run's
 * finally clears controller.busy and closes the last opened connection.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * payload, requestId and callback must be set before send. requestId is echoed only in failure
 * reports, while a successful reply supplies its own code.
 */
final class HttpPoster implements Runnable {
    private NetworkController controller;
    private HttpConnection connection;
    public int requestId;
    public NetworkController callback;
    byte[] payload;

    public HttpPoster(NetworkController controller) {
        this.controller = controller;
    }

    /**
     * Opens the chosen URL with timeouts requested and sets the POST headers. The connection is
     * stored in the field as well as returned, so that run's finally can close it.
     */
    private HttpConnection openConnection(boolean useAlt, String primaryUrl,
            String altUrl, String host) throws IOException {
        String targetUrl = useAlt ? altUrl : primaryUrl;
        // Open connection in read/write mode
        connection = (HttpConnection) Connector.open(targetUrl, Connector.READ_WRITE, true);
        // Configure connection
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("User-Agent",
                "Profile/MIDP-2.0 Configuration/CLDC-1.0");
        connection.setRequestProperty("Content-Language", "zh-cn");
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "text/plain");
        // Add alt host header if needed
        if (useAlt) {
            // Only the alternate route carries this header, with the host taken from
            // NetworkController.
            connection.setRequestProperty("X-Online-Host", host);
        }
        return connection;
    }

    public final void run() {
        boolean connected;
        try {
            try {
                // Sleep 500ms before sending
                Thread.sleep(500L);

                // Try primary URL first
                connected = false;
                // Any exception on the primary route, including one from reading the response
                // code, is swallowed and only leaves connected false, so the alternate route is
                // tried next.
                try {
                    connection = openConnection(false,
                            NetworkController.getPrimaryUrl(),
                            NetworkController.getAlternateUrl(),
                            NetworkController.getOnlineHost());
                    OutputStream out = connection.openOutputStream();
                    out.write(payload);
                    out.close();
                    // a primary that stopped answering may fail only here, not at the write
                    connection.getResponseCode();
                    connected = true;
                } catch (Exception e) {
                    // Primary failed
                }

                // Try alternate URL if primary failed
                if (!connected) {
                    // A failure here ends the attempt with status 2, and the finally block still
                    // closes this connection.
                    try {
                        connection = openConnection(true,
                                NetworkController.getPrimaryUrl(),
                                NetworkController.getAlternateUrl(),
                                NetworkController.getOnlineHost());
                        OutputStream out = connection.openOutputStream();
                        out.write(payload);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        controller.busy = false;
                        callback.onResponse(requestId, 2, "联网失败");
                        return;
                    }
                }

                // Get response
                int responseCode = connection.getResponseCode();
                controller.busy = false;

                if (responseCode == 200) {
                    // Read response data
                    InputStream responseStream = connection.openInputStream();
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    byte[] buffer = new byte[256];
                    int bytesRead;
                    // Copies the body in 256-byte chunks until end of stream, so the whole reply
                    // is collected before parsing.
                    while ((bytesRead = responseStream.read(buffer)) != -1) {
                        byteOut.write(buffer, 0, bytesRead);
                    }
                    byte[] responseData = byteOut.toByteArray();

                    // Parse response
                    DataInputStream dataIn = new DataInputStream(
                            new ByteArrayInputStream(responseData));
                    // The body must start with a big-endian short, one byte and a modified-UTF-8
                    // string. A shorter body throws EOFException, an IOException, which is
                    // reported as status 2.
                    short requestCode = dataIn.readShort();
                    byte resultCode = dataIn.readByte();
                    String message = dataIn.readUTF();
                    responseStream.close();

                    System.out.println(new StringBuffer()
                            .append("result=").append(resultCode).toString());

                    // Notify callback
                    callback.onResponse(requestCode,
                            resultCode == 1 ? 0 : 3,
                            message);
                } else {
                    System.out.println(new StringBuffer()
                            .append("联网失败 responseCode=")
                            .append(responseCode).toString());
                    callback.onResponse(requestId, 2,
                            new StringBuffer()
                                    .append("联网失败 responseCode=")
                                    .append(responseCode).toString());
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                callback.onResponse(requestId, 2, "联网IO异常");
            } catch (SecurityException e) {
                e.printStackTrace();
                callback.onResponse(requestId, 1, "用户拒绝联网");
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResponse(requestId, 3, "其他异常");
            }
        } finally {
            controller.busy = false;
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void send() {
        if (payload != null) {
            Thread thread = new Thread(this);
            thread.start();
        }
        // busy is set after the worker thread starts, and the worker's first step is a 500 ms
        // sleep that comes before anything that clears busy.
        controller.busy = true;
        NetworkTask task = new NetworkTask(controller);
        Thread taskThread = new Thread(task);
        taskThread.start();
    }
}
