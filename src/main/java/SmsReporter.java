import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the one paid text message that unlocks the game.
 */
public class SmsReporter {
    private static final String ADDRESS = "sms://10660000";
    private static final String CONTENT = "MJ";

    /**
     * Returns 0 when the message was sent and 1 when anything failed.
     */
    public int sendReport() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open(ADDRESS);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(CONTENT);
            connection.send(message);
            return 0;
        } catch (Throwable e) {
            System.out.println("send sms error");
            return 1;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
