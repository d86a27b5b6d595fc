package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 * Manages the connection to the OPI terminal systems. Subclasses provide the specific connectivity.
 * The flow is:
 *  1. Using the inherited functionality to connect.
 *  2. Setting the {@link ErrorDelegate} using {@link #createOpiCommunicationDelegate} which returns an {@link OpiCommunicationDelegate} bound to this manager
 *  3. Starting the {@link OpiConnectionManager} listening for messages using {@link #startListeningForMessages}
 * </pre>
 *
 */
public abstract class OpiConnectionManager implements Closeable {

    /**
     * Set by the subclass once the concrete connection exists; write calls are routed to onWrite,
     * not through this field.
     */
    protected OpiCommunicationDelegate opiCommunicationDelegate;
    private StateMachineManager stateMachineManager;

    protected final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    private final List<ErrorDelegate> errorDelegates = new CopyOnWriteArrayList<>();
    private final List<OpiCommunicationDelegate.MessageCallback> communicationDelegatesCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Once timeOut sets this it stays set for the life of this manager, because nothing in this
     * class clears it. Every later terminal message is then dropped.
     */
    private final AtomicBoolean timeoutFlag = new AtomicBoolean(false);

    /**
     * At most one regular and one abort T2 task may be pending at once. A second registration of
     * the same kind throws.
     */
    private volatile TimerTask regularT2Timer = null;
    private volatile TimerTask abortT2Timer = null;
    /**
     * Shared by the pending regular and abort tasks. Created when none exists and cancelled once
     * neither task is pending.
     */
    private volatile Timer timer = null;


    public void setStateMachineManager(StateMachineManager stateMachineManager) {
        this.stateMachineManager = stateMachineManager;
    }

    public abstract void connect() throws IOException;

    public abstract boolean isConnected();

    /**
     * Creates an implementation of an OPI communication delegate
     * and binds it to the error delegates
     *
     * @param errorDelegate the error delegate
     */
    public OpiCommunicationDelegate createOpiCommunicationDelegate(ErrorDelegate errorDelegate,
                                                                   final long t2Timeout) {
        // Added on every call, so duplicates are allowed, and each entry receives every broadcast
        // until close().
        errorDelegates.add(errorDelegate);
        // opi connection manager acts as communication delegate with outside listeners
        OpiCommunicationDelegate communicationDelegate = new OpiCommunicationDelegate() {
            // t2Timeout is captured per delegate, so each delegate writes with the timeout it was
            // created with.
            @Override
            public void write(byte[] message) {
                // the delegate receives a message to be written over the specific implementation (eg. serial or tcp)
                onWrite(message, t2Timeout);
            }

            @Override
            public void newMessage(MessageCallback callback) {
                // Callbacks are only removed by close(). Each registered callback receives every
                // terminal message.
                communicationDelegatesCallbacks.add(callback);
            }
        };
        return communicationDelegate;
    }

    public abstract void startListeningForMessages();


    /**
     * Called when the implementation (eg. serial or tcp) receives a new message. Cancels the matching T2 timer
     * and passes the message to the callbacks registered through the communication delegates.
     *
     * @param message the message
     */
    public void newTerminalMessageArrived(final byte[] message) {
        // if we timed out do not process/pass the message back
        if (!timeoutFlag.get()) {
            // Runs before the length check, so an empty message still cancels the matching T2
            // timer. The bytes are decoded with the platform default charset.
            cancelTimer(new String(message));

            // Empty messages are not forwarded to callbacks.
            if (message.length != 0) {
                // send to external delegates
                for (OpiCommunicationDelegate.MessageCallback messageCallback : communicationDelegatesCallbacks) {
                    messageCallback.message(message);
                }
            }
        }
    }

    /**
     * Send error to all the client delegates
     *
     * @param mapiError the error
     */
    protected void broadcastToDelegates(final MAPIError mapiError) {
        // Iterates a copy-on-write snapshot, so delegates added or cleared during the loop do not
        // disturb it. A throwing delegate is logged and the rest are still notified.
        for (ErrorDelegate errorDelegate : errorDelegates) {
            try {
                // Each delegate is notified twice, raw and wrapped. If the first call throws, the
                // wrapped call is skipped for that delegate.
                errorDelegate.onError(mapiError);
                errorDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(mapiError));
            } catch (Exception e) {
                MPALogging.log("Delegate failed to properly handle error message", e);
            }
        }
    }

    /**
     * Called when writing the message to the OPI terminal. Connection implementation dependent.
     *
     * @param message the message
     */
    protected abstract void onWrite(byte[] message, final long t2Timeout);

    /**
     * The abort/regular classification must match cancelTimer, or a response would cancel the
     * wrong task. timeOut is a delay in milliseconds, for example 30000 fires after 30 s.
     */
    protected void registerAndStartTimer(String xmlMessage, final long timeOut) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeOut();
            }
        };

        if (opiMessageAnalyzer.isCardServiceMessage(xmlMessage) && opiMessageAnalyzer.isAbortRequest(xmlMessage)) {
            if (abortT2Timer != null) {
                throw new IllegalStateException("Can not set abort T2 timer twice");
            }

            // A new timer thread is started only when none exists; cancelTimer stops it.
            if (timer == null) {
                this.timer = new Timer("Abort timer");
            }
            this.abortT2Timer = timerTask;
            MPALogging.log("Started ABORT T2 timer");
        } else {
            if (regularT2Timer != null) {
                throw new IllegalStateException("Can not set regular T2 timer twice");
            }

            if (timer == null) {
                this.timer = new Timer("Regular action timer");
            }
            this.regularT2Timer = timerTask;
            MPALogging.log("Started REGULAR T2 timer");
        }

        if (timer != null) {
            timer.schedule(timerTask, timeOut);
        }
    }

    /**
     * Does nothing when no task of the matching kind is pending.
     */
    protected void cancelTimer(final String xmlMessage) {
        if (opiMessageAnalyzer.isCardServiceMessage(xmlMessage) && opiMessageAnalyzer.isAbortRequest(xmlMessage)) {
            if (abortT2Timer != null) {
                abortT2Timer.cancel();
                abortT2Timer = null;
                // Cancelling the Timer once no task is pending ends its thread, and cancelling the
                // field's Timer is what lets a later registration create a fresh one.
                if (timer != null && regularT2Timer == null) {
                    timer.cancel();
                    timer = null;
                }
                MPALogging.log("Cancelled ABORT T2 timer");
            }
        } else {
            if (regularT2Timer != null) {
                regularT2Timer.cancel();
                regularT2Timer = null;
                if (timer != null && abortT2Timer == null) {
                    timer.cancel();
                    timer = null;
                }
                MPALogging.log("Cancelled REGULAR T2 timer");
            }
        }
    }


    /**
     * Close all delegates
     */
    @Override
    public void close() {
        // Timers are stopped before the delegates are cleared.
        cancelAllTimers();

        communicationDelegatesCallbacks.clear();
        errorDelegates.clear();
    }

    /**
     * Cancels both pending tasks and the Timer, and clears the abort flag. timeoutFlag is left as it is.
     */
    public void cancelAllTimers() {
        if (regularT2Timer != null) {
            regularT2Timer.cancel();
            regularT2Timer = null;
            MPALogging.log("Cancelled REGULAR T2 timer");
        }
        if (abortT2Timer != null) {
            abortT2Timer.cancel();
            abortT2Timer = null;
            MPALogging.log("Cancelled ABORT T2 timer");
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // mark the abort as no longer active
        if (stateMachineManager != null) {
            // Skipped when no state machine manager has been set.
            stateMachineManager.abortActive().set(false);
        }
    }

    /**
     * This means the T2 timer has expired. No console output or response from cashier
     */
    protected void timeOut() {
        // compareAndSet guarantees RESPONSE_TIMEOUT is broadcast at most once, even if both the
        // regular and abort tasks fire.
        if (timeoutFlag.compareAndSet(false, true)) {
            broadcastToDelegates(MAPIError.RESPONSE_TIMEOUT);
        }
    }

    /**
     * Null entries are skipped. A failing close is logged and the remaining resources are still
     * closed.
     */
    public void doClose(Closeable... params) {
        for (Closeable param : params) {
            if (param != null) {
                try {
                    param.close();
                } catch (Exception e) {
                    MPALogging.log("Failed to close resource " + e, e);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so caller changes affect later broadcasts.
     */
    public List<ErrorDelegate> errorDelegates() {
        return errorDelegates;
    }
}
