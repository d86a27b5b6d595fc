/*
 * Runs one discovery round. The round fans out to one thread per terminal, and a separate result
 * thread joins them on a CountDownLatch; per-terminal callbacks reach the delegate as they arrive.
 * Each terminalStatus run must end in exactly one sendSuccess or sendError, because each of these
 * counts the latch down once. successTerminals is not filled in this class, so a subclass must add
 * the available terminals itself for the final list to hold any.
 */
package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Checks a list of OPI terminals one status request each, in parallel. Subclasses set up
 * countDownLatch (one count per terminal) before calling areTerminalsAvailable, ask the terminal in
 * terminalStatus and report through sendSuccess / sendError; once every terminal has answered the
 * delegate gets the list of available ones.
 */
public abstract class AbstractTerminalDiscoveryService {

    /**
     * Counted down from the worker threads. A count lower than the number of terminals lets the
     * result fire before all have answered, and a higher one keeps the result thread waiting.
     */
    protected CountDownLatch countDownLatch;
    protected boolean aborted;
    protected boolean errorOccurred;
    /**
     * Copy-on-write list, so worker threads can add to it concurrently; each round replaces it
     * with a fresh list.
     */
    protected List<ExternalTerminal> successTerminals = new CopyOnWriteArrayList<>();

    private TerminalDiscoveryDelegate terminalDiscoveryDelegate;

    public void areTerminalsAvailable(List<ExternalTerminal> externalTerminals, TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
        this.terminalDiscoveryDelegate = terminalDiscoveryDelegate;
        aborted = false;
        errorOccurred = false;
        successTerminals = new CopyOnWriteArrayList<>();
        // A latch that is already set is reused as it is, so its count must match this round's
        // terminal count. With an empty terminal list a new latch starts at zero, and the result
        // thread reports an empty list at once.
        if (countDownLatch == null) {
            countDownLatch = new CountDownLatch(externalTerminals.size());
        }
        // The result thread captures this latch in a local, so it keeps waiting on the same latch
        // even if the field is replaced later.
        CountDownLatch latch = countDownLatch;
        for (ExternalTerminal terminal : externalTerminals) {
            // One thread per terminal, named with its IP address so it can be told apart in logs
            // and thread dumps.
            new Thread(() -> terminalStatus(terminal), "Discovery (" + terminal.ipAddress() + ")").start();
        }
        // Waits off the caller's thread, so areTerminalsAvailable returns as soon as the threads
        // have started.
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and skips onDiscoveryFinished, so an interrupted
                // round never reports a final list.
                Thread.currentThread().interrupt();
                return;
            }
            // List.copyOf hands the delegate an unmodifiable snapshot; adds made to
            // successTerminals after this point do not show in it.
            terminalDiscoveryDelegate.onDiscoveryFinished(List.copyOf(successTerminals));
        }, "Discovery result").start();
    }

    public abstract void terminalStatus(ExternalTerminal terminal);

    /**
     * Reports to the delegate before counting down, so this terminal's callback is made before the
     * latch can release the final result.
     */
    protected void sendSuccess(ExternalTerminal terminal) {
        if (terminalDiscoveryDelegate != null) {
            terminalDiscoveryDelegate.onTerminalAvailable(terminal);
        }
        countDownLatch.countDown();
    }

    protected void sendError(ExternalTerminal terminal) {
        if (terminalDiscoveryDelegate != null) {
            terminalDiscoveryDelegate.onTerminalUnavailable(terminal);
        }
        countDownLatch.countDown();
    }

    public abstract int getPort();

    /**
     * Defaults to the main port; a subclass overrides it where a different port applies.
     */
    public int getCompatibilityPort() {
        return getPort();
    }

    public abstract ExternalTerminal.TerminalType getTerminalType();
}
