package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test-only sms:// protocol for MicroEmulator's Connector (it loads org.microemu.cldc.<scheme>.Connection).
 * It refuses, as a device without SMS does, unless the paying test turns {@link #paying} on; then
 * every sent text is kept in {@link #sent} as "address|text".
 */
public class Connection implements ConnectionImplementation, MessageConnection
{
    public static volatile boolean paying;
    public static final List<String> sent = new ArrayList<String>();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
    {
        if (!paying)
            throw new ConnectionNotFoundException("no SMS: " + name);
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type)
    {
        return new Text();
    }

    public void send(Message msg) throws IOException
    {
        synchronized (sent)
        {
            sent.add(address + "|" + ((Text) msg).text);
        }
    }

    public void close()
    {
    }

    private static final class Text implements TextMessage
    {
        String text;

        public void setPayloadText(String data)
        {
            text = data;
        }
    }
}
