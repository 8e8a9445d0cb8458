/*
 * Stand-in for the Wireless Messaging API (JSR 120): see Message.
 */
package javax.wireless.messaging;

/**
 * Unlike JSR 120, this stub has no getPayloadText.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
