/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * SmsReporter calls. A phone supplies the real API; here Connector.open("sms://...") finds no
 * handler, so nothing is sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
