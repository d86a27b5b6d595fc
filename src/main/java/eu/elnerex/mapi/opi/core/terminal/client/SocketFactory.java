package eu.elnerex.mapi.opi.core.terminal.client;

import java.net.Socket;

/**
 * Makes the unconnected socket a channel-0 client connects.
 */
@FunctionalInterface
public interface SocketFactory {

    Socket createSocket();
}
