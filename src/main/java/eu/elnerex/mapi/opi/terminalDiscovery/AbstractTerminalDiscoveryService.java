package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Checks a list of terminals for availability with one status request each. A terminal without a
 * port gets the variant's default port, compatibility port and type. Each terminal is reported as
 * soon as it answers or fails; when all have, the delegate gets the list of those that answered.
 * Subclasses create countDownLatch with one count per terminal before calling
 * areTerminalsAvailable, and call sendSuccess or sendError once per terminal.
 */
public abstract class AbstractTerminalDiscoveryService {

    protected CountDownLatch countDownLatch;
    protected volatile boolean aborted;
    protected volatile boolean errorOccurred;
    protected List<ExternalTerminal> successTerminals = Collections.synchronizedList(new ArrayList<>());

    private TerminalDiscoveryDelegate terminalDiscoveryDelegate;

    public void areTerminalsAvailable(List<ExternalTerminal> externalTerminals, TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
        this.terminalDiscoveryDelegate = terminalDiscoveryDelegate;
        this.aborted = false;
        this.errorOccurred = false;
        this.successTerminals = Collections.synchronizedList(new ArrayList<>());
        if (countDownLatch == null) {
            countDownLatch = new CountDownLatch(externalTerminals.size());
        }
        final CountDownLatch latch = countDownLatch;

        for (ExternalTerminal terminal : externalTerminals) {
            if (terminal.port() == 0) {
                terminal.port(getPort());
                terminal.compatibilityPort(getCompatibilityPort());
                terminal.terminalType(getTerminalType());
            }
            if (aborted || errorOccurred) {
                sendError(terminal);
                continue;
            }
            try {
                terminalStatus(terminal);
            } catch (RuntimeException e) {
                MPALogging.log("Discovery of " + terminal.ipAddress() + " failed", e);
                errorOccurred = true;
                sendError(terminal);
            }
        }

        Thread waiter = new Thread(() -> {
            try {
                latch.await();
                terminalDiscoveryDelegate.onDiscoveryFinished(new ArrayList<>(successTerminals));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "[Thread: Terminal discovery]");
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * Stops querying the terminals not asked yet.
     */
    public void abort() {
        aborted = true;
    }

    /**
     * Sends the status request for one terminal; reports through sendSuccess or sendError.
     */
    public abstract void terminalStatus(ExternalTerminal terminal);

    public void sendSuccess(ExternalTerminal terminal) {
        terminalDiscoveryDelegate.onTerminalAvailable(terminal);
        countDownLatch.countDown();
    }

    public void sendError(ExternalTerminal terminal) {
        terminalDiscoveryDelegate.onTerminalUnavailable(terminal);
        countDownLatch.countDown();
    }

    public abstract int getPort();

    public abstract int getCompatibilityPort();

    public abstract ExternalTerminal.TerminalType getTerminalType();
}
