package eu.elnerex.mapi.core.virtual_socket;

/**
 * Carries OPI messages when the terminal is reached through the application instead of a socket
 * (cloud access): the library writes raw message bytes, and the application hands every message
 * from the terminal to the registered callback.
 */
public interface OpiCommunicationDelegate {

    void write(byte[] message);

    void newMessage(MessageCallback messageCallback);

    interface MessageCallback {
        void message(byte[] message);
    }
}
