package javax.wireless.messaging;

/**
 * JSR-120 stand-in for compiling and testing only (never in the MIDlet jar): a message of text.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
