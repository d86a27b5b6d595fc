package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;

/**
 * Gives the OpiService (channel-0 connection) a flow talks to a terminal through.
 */
public interface OpiServiceFactory {

    /**
     * A new service with its own connection, for one flow.
     */
    OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory);

    /**
     * The one service kept per terminal address, so that a later flow (abort, card read) reaches
     * the connection of the flow still running.
     */
    OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory);
}
