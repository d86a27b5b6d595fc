package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0TerminalClientImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds OpiServices over channel-0 clients made by the given client factory (by default
 * Channel0TerminalClientImpl) for the terminal's address and port.
 */
public class OpiServiceFactoryImpl implements OpiServiceFactory {

    /**
     * Shared by every factory, so that services of one terminal address are the same whichever
     * service class asked for them.
     */
    private static final Map<String, OpiService> CACHED = new ConcurrentHashMap<>();

    private final TerminalClientFactory terminalClientFactory;

    public OpiServiceFactoryImpl() {
        this(Channel0TerminalClientImpl::new);
    }

    public OpiServiceFactoryImpl(TerminalClientFactory terminalClientFactory) {
        this.terminalClientFactory = terminalClientFactory != null ? terminalClientFactory : Channel0TerminalClientImpl::new;
    }

    @Override
    public OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory) {
        return new OpiService(terminalClientFactory.create(terminal.ipAddress(), terminal.port(), socketFactory));
    }

    @Override
    public OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory) {
        return CACHED.computeIfAbsent(terminal.ipAddress() + ":" + terminal.port(), key -> forTerminal(terminal, socketFactory));
    }
}
