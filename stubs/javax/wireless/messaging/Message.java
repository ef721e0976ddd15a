/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the message type
 * MessageConnection hands out.
 */
package javax.wireless.messaging;

public interface Message {
}
