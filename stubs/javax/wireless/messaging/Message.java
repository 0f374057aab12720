package javax.wireless.messaging;

/**
 * JSR-120 stand-in for compiling and testing only (never in the MIDlet jar): a message of a
 * MessageConnection.
 */
public interface Message {
}
