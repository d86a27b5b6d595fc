/*
 * Tracks the connection of one payment and runs state machines on an executor, reporting failures
 * to a delegate on the Android main loop. The first startStateMachine overload uses the connection
 * already stored in ongoingConnectionInfo and runs the machine only if it is connected; when that
 * machine stops, only abortActive is cleared. The other overloads connect, start listening and
 * then start the machine themselves. When such a machine stops, or when startup fails after
 * connecting, the connection is closed, paymentActive is cleared and ongoingConnectionInfo is
 * dropped.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StateMachine;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class StateMachineManager {

    // used to remember the last connection during a payment
    // once the payment is finished this information is re-initialised
    private volatile OngoingConnectionInformation ongoingConnectionInfo;
    /**
     * Within this class both flags are only ever set to false; callers get the shared instances
     * through the getters.
     */
    private final AtomicBoolean paymentActive = new AtomicBoolean(false);
    private final AtomicBoolean abortActive = new AtomicBoolean(false);

    public StateMachineManager ongoingConnectionInfo(OngoingConnectionInformation ongoingConnectionInfo) {
        this.ongoingConnectionInfo = ongoingConnectionInfo;
        return this;
    }

    public AtomicBoolean paymentActive() {
        return paymentActive;
    }

    public AtomicBoolean abortActive() {
        return abortActive;
    }

    public OngoingConnectionInformation ongoingConnectionInfo() {
        return ongoingConnectionInfo;
    }


    /**
     * The returned logger ignores the level and passes only the text to MPALogging.
     */
    public Logger createLogger() {
        return new Logger() {
            @Override
            public void log(LogLevel logLevel, String s) {
                MPALogging.log(s);
            }
        };
    }

    public void startStateMachine(AbstractStateMachine stateMachine,
                                  ExecutorService executorService,
                                  ErrorDelegate paymentDelegate) {
        // Requires ongoingConnectionInfo to be set; closeSocket resets it to null.
        if (ongoingConnectionInfo.getOpiConnectionManager().isConnected()) {
            executorService.execute(() -> {
                try {
                    stateMachine.start();
                    // The stopped listener only clears abortActive; the connection stays open for
                    // the rest of the payment.
                    stateMachine.onStateMachineStoppedListener(() -> {
                        abortActive.set(false);
                    });
                } catch (Exception e) {
                    // Exceptions from start are logged and reported on the main loop, not
                    // rethrown.
                    MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
                    AndroidMainLoopScheduler.instance().execute(() -> {
                        paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
                    });
                }
            });
        } else {
            // No machine runs on this path, so abortActive is cleared here rather than by a
            // stopped listener.
            abortActive.set(false);
            MPALogging.log("Failed to connect to the terminal");
            AndroidMainLoopScheduler.instance().execute(() -> {
                paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CONNECTION_TO_TERMINAL_NOT_YET_ESTABLISHED_BY_PRIMARY_FLOW));
            });
        }
    }

    public void startStateMachine(ExecutorService executorService,
                                  final StateMachine stateMachine,
                                  final OpiConnectionManager opiConnectionManager,
                                  final ErrorDelegate paymentDelegate,
                                  final AtomicBoolean guard) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // connected records whether connect succeeded. A failure in listening or start
                // then closes the open connection, while a failed connect leaves nothing to close.
                boolean connected = false;
                try {
                    opiConnectionManager.connect();
                    connected = true;
                    opiConnectionManager.startListeningForMessages();
                    stateMachine.start();
                    stateMachine.onStateMachineStoppedListener(() -> closeSocket(opiConnectionManager));
                } catch (IOException | RuntimeException e) {
                    // The guard is cleared when connect, listening or start throws; a connection
                    // that was opened is closed below.
                    guard.set(false);
                    MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
                    AndroidMainLoopScheduler.instance().execute(() -> {
                        // The delegate receives the failure twice, once as a bare MAPIError and
                        // once wrapped in an Error result.
                        paymentDelegate.onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
                        paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
                    });
                    if (connected) {
                        closeSocket(opiConnectionManager);
                    }
                }
            }
        });
    }

    /**
     * The finally block resets paymentActive and ongoingConnectionInfo even when close throws.
     */
    private void closeSocket(OpiConnectionManager opiConnectionManager) {
        try {
            opiConnectionManager.close();
        } finally {
            paymentActive.set(false);
            ongoingConnectionInfo = null;
        }
    }

    public void startStateMachine(ExecutorService executorService,
                                  final StateMachine stateMachine,
                                  final OpiConnectionManager opiConnectionManager,
                                  final ErrorDelegate paymentDelegate) {

        // The guard is a fresh AtomicBoolean that no caller holds, so clearing it on failure has
        // no effect outside this call.
        startStateMachine(executorService, stateMachine, opiConnectionManager, paymentDelegate, new AtomicBoolean());
    }
}
