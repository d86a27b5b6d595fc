package eu.elnerex.mapi.opi.core.terminal.client;

/**
 * Makes the channel-0 client for a terminal address.
 */
@FunctionalInterface
public interface TerminalClientFactory {

    Channel0Client create(String host, int port, SocketFactory socketFactory);
}
