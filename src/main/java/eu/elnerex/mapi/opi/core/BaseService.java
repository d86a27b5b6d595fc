package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.net.Socket;

/**
 * Common ground of the OPI-DE services: the XML serializer, the socket factory (plain sockets
 * unless one is given) and a way to run a flow on its own thread.
 */
public abstract class BaseService {

    protected final XmlSerializer serializer;
    protected final SocketFactory socketFactory;
    protected final TerminalClientFactory terminalClientFactory;

    protected BaseService(XmlSerializer serializer) {
        this(serializer, null, null);
    }

    protected BaseService(XmlSerializer serializer, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        this.serializer = serializer;
        this.socketFactory = socketFactory != null ? socketFactory : Socket::new;
        this.terminalClientFactory = terminalClientFactory;
    }

    /**
     * Runs the flow on a new thread named after the label and returns at once.
     */
    protected void run(Runnable flow, String label) {
        Thread thread = new Thread(() -> {
            try {
                flow.run();
            } catch (RuntimeException e) {
                MPALogging.log("Flow " + label + " failed", e);
            }
        });
        thread.setName("[Thread: " + label + "]");
        thread.start();
    }
}
