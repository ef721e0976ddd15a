package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' own sms:// handler, found by MicroEmulator's Connector by its name. It refuses, as
 * the host does, unless a test lets it accept; then it keeps the text it was sent.
 */
public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accept;
    public static String sent;
    private String text;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accept) {
            throw new ConnectionNotFoundException(name);
        }
        return this;
    }

    public Message newMessage(String type) {
        return (TextMessage) payload -> this.text = payload;
    }

    public void send(Message message) {
        sent = this.text;
    }

    public void close() {
    }
}
