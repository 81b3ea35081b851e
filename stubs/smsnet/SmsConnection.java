package smsnet;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in for an SMS client connection of the phone network: it makes text
 * messages and hands what it sends to the {@link SmsNetwork} outbox. It
 * receives nothing.
 */
public class SmsConnection implements MessageConnection {

    private final String address;
    private boolean closed;

    SmsConnection(String address) {
        this.address = address;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new SmsTextMessage(address);
    }

    public void send(Message message) throws IOException, InterruptedIOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String to = message.getAddress();
        if (to == null || !to.startsWith("sms://") || to.length() <= "sms://".length()) {
            throw new IllegalArgumentException("no address");
        }
        SmsNetwork.deliver(to.substring("sms://".length()), ((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException {
        throw new IOException("the outbox receives nothing");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("the outbox receives nothing");
    }

    /**
     * Always 1 here, unlike the messaging API, which reports the number of segments the message
     * actually needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public void close() {
        closed = true;
    }

    /** A text message of the stand-in network. */
    static class SmsTextMessage implements TextMessage {
        private String address;
        private String text;

        SmsTextMessage(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public java.util.Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
