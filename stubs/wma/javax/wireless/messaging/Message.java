/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves
 * and MicroEmulator lacks: only the members SmsSender calls. It is kept out of
 * the game jar and put on the emulator's classpath, as a phone's own API is.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
