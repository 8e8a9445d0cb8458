/*
 * Device side of the WMA stand-in (see javax.wireless.messaging.Message):
 * MicroEmulator opens "sms://" through this class. There is no radio; each
 * text message sent is printed on standard output with its address.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    /**
     * Only TEXT_MESSAGE is accepted. WMA's MessageConnection also creates binary messages, which
     * this stub rejects with IllegalArgumentException.
     */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type " + type);
        }
        return new SmsTextMessage();
    }

    public void send(Message message) throws IOException {
        SmsTextMessage text = (SmsTextMessage) message;
        if (text.address == null || !text.address.startsWith("sms://") || text.address.length() == "sms://".length()) {
            throw new IllegalArgumentException("invalid address " + text.address);
        }
        System.out.println("SMS to " + text.address.substring("sms://".length()) + " : " + text.payload);
    }

    public void close() throws IOException {
    }

    private static final class SmsTextMessage implements TextMessage {

        private String address;
        private String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            this.payload = data;
        }
    }
}
