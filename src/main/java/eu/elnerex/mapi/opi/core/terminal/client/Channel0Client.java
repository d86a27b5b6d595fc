package eu.elnerex.mapi.opi.core.terminal.client;

/**
 * Channel 0 of an OPI terminal: the connection the POS opens and sends its requests on; in single
 * socket mode the terminal's device requests and responses come back on it too.
 */
public interface Channel0Client {

    void send(String message);

    void connect();

    void disconnect();

    void delegate(Delegate delegate);

    /**
     * Blocks until the next message arrives; null when there is none (empty message, closed
     * connection).
     */
    String waitForNextMessage();

    boolean isConnected();

    /**
     * Events of the connection.
     */
    interface Delegate {
        void received(String data);

        void connectionFailed();

        void connectionLost();

        void t2Timeout();

        void connected();
    }
}
