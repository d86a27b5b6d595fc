package eu.elnerex.mapi.core.terminal;

/**
 * How the POS reaches the terminal: over the local network (sockets) or through the application's
 * OpiCommunicationDelegate (cloud).
 */
public enum TerminalAccessedBy {
    LOCAL,
    CLOUD
}
