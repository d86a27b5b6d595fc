package eu.elnerex.mapi.opi.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * One OPI connection to (or from) a terminal, carrying framed messages.
 */
public interface OpiSocket extends Closeable {

    void connect() throws IOException;

    boolean isConnected();

    /**
     * Starts delivering the messages read from the connection.
     */
    void startListeningForMessages();

    void write(byte[] message) throws IOException;

    @Override
    void close();
}
