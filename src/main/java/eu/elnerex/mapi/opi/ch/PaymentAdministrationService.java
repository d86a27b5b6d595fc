/*
 * Runs OPI terminal administration flows: close day, activation, status, startup, last-ticket
 * reprint and payment recovery. Each public entry point logs an INITIATED event, then a private
 * do-method gets an OpiConnectionManager for the terminal with the OPI_NL dialect. It builds the
 * matching state machine around an OpiPaymentAdministrationDelegate that wraps the caller's
 * delegate, and hands it to the StateMachineManager on the shared executor. Recovery repeats the
 * terminal's last message through a proxy delegate that checks the request id and, on a match,
 * reprints the ticket two seconds later. Exceptions thrown while setting up a flow are reported as
 * TERMINAL_CONNECTION_LOST errors.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaymentAdministrationService implements TerminalApi {

    /**
     * Shared instance, created on the first instance() call with the default constructor, so it
     * uses the one-thread pool rather than SameThreadExecutorService.
     */
    private static PaymentAdministrationService instance;
    /**
     * Holds the delegate from the latest recoverPayment call. The delayed ticket reprint reports to
     * the delegate of its own recovery, not to this field.
     */
    private TerminalDelegate proxyTerminalDelegate;
    /**
     * 2 * 60 * 1000 + 30 * 1000 = 120000 + 30000 = 150000 ms, two and a half minutes, passed as
     * the T2 timeout whenever this class creates the communication delegate itself.
     */
    private final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 2 * 60 * 1000 + 30 * 1000;
    /**
     * Supplies each state machine's logger and starts every flow with the executor, connection
     * manager and delegate.
     */
    private final StateMachineManager stateMachineManager;
    /**
     * Gives each flow an OpiConnectionManager for the terminal; a new one is requested on every
     * call.
     */
    private final ConnectionManager connectionManager;
    /**
     * Shared by all flows of this service and also handed to every
     * OpiPaymentAdministrationDelegate, so callbacks and state machines use the same executor.
     */
    private ExecutorService executorService;

    /**
     * A fixed pool of one thread runs submitted tasks one after another on a single worker, so
     * flows started through this service queue behind each other.
     */
    public PaymentAdministrationService() {
        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing true swaps in SameThreadExecutorService for the one-thread pool; false gives the
     * same setup as the no-argument constructor.
     */
    public PaymentAdministrationService(final boolean sameThreadExecution) {
        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();

        if (sameThreadExecution) {
            executorService = new SameThreadExecutorService();
        } else {
            executorService = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Returns the instance held in the static field, building it on first use.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }

        return instance;
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLastTicket(terminal, terminalDelegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("close day")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doCloseDay(terminal, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during performing close day: " + e);
            // The delegate gets onError twice on this path, once through the MAPIError overload
            // and once with the same code wrapped in Error.
            terminalDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void activateTerminal(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("activate terminal")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doActivateTerminal(terminal, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during activate terminal: " + e);
            terminalDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("status")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doGetStatus(terminal, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during get status: " + e);
            terminalDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void getStatus(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("GetStatus")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doGetStatus(terminal, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during get status: " + e);
            terminalDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("startup terminal")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doStartup(terminal, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during performing close day: " + e);
            // Unlike the other entry points, only the Error-wrapped overload is called here.
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Called both for a direct ticket request and from recovery's timer, where paymentDelegate is
     * the recovery proxy and any setup error goes through that proxy's onError.
     */
    private void returnLastTicket(ExternalTerminal terminal, TerminalDelegate paymentDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("retrieve last ticket")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            doReprintTicket(terminal, paymentDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Has no try block of its own; returnLastMessage catches setup failures and reports them to
     * the proxy.
     */
    private void doRecoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        // Building the proxy also overwrites the proxyTerminalDelegate field, so the field always
        // holds the delegate of the most recent recovery.
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, paymentRequestId, terminalDelegate));
    }

    private void returnLastMessage(ExternalTerminal terminal, TerminalDelegate paymentDelegate) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("repeat last message")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        try {
            // Errors reported here reach the caller through the proxy's onError(Error), which logs
            // the recovery as completed before forwarding.
            doRepeatLastMessage(terminal, paymentDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }
    private void doRepeatLastMessage(ExternalTerminal terminal, TerminalDelegate paymentDelegate) {
        // A communication delegate already set on the terminal takes precedence; otherwise one is
        // created from the socket manager with the 150000 ms T2 timeout.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(paymentDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate;
        if (terminal.communicationDelegate() != null) {
            opiCommunicationDelegate = terminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(paymentDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }

        // This is the only builder here that is also given the socket manager directly.
        final RepeatLastMessageOpiChStateMachine stateMachine = new RepeatLastMessageOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .socketManager(socketManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, paymentDelegate);
    }

    private void doReprintTicket(ExternalTerminal terminal, TerminalDelegate paymentDelegate) {
        // Same choice of communication delegate as the repeat-last-message flow: the terminal's
        // own if present, else a new one with the T2 timeout.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(paymentDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate;
        if (terminal.communicationDelegate() != null) {
            opiCommunicationDelegate = terminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(paymentDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }

        final TicketReprintOpiChStateMachine stateMachine = new TicketReprintOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, paymentDelegate);
    }

    private void doCloseDay(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Unlike the recovery and reprint flows, close day ignores any communication delegate on
        // the terminal and always creates one from the socket manager.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(terminalDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final CloseDayStateMachine stateMachine = new CloseDayStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(socketManager.createOpiCommunicationDelegate(terminalDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, terminalDelegate);
    }

    private void doActivateTerminal(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Same setup as close day, differing only in the state machine built.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(terminalDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final ActivateTerminalStateMachine stateMachine = new ActivateTerminalStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(socketManager.createOpiCommunicationDelegate(terminalDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, terminalDelegate);
    }

    private void doGetStatus(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Same setup as close day; both status entry points end here.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(terminalDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final StatusStateMachine stateMachine = new StatusStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(socketManager.createOpiCommunicationDelegate(terminalDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, terminalDelegate);
    }

    private void doStartup(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Same setup as close day, building the startup state machine.
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(terminalDelegate, terminal, executorService, OpiDialect.OPI_NL);
        final StartupStateMachine stateMachine = new StartupStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(socketManager.createOpiCommunicationDelegate(terminalDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(executorService, stateMachine, socketManager, terminalDelegate);
    }

    private TerminalDelegate proxyTerminalDelegate(final ExternalTerminal terminal,  final String paymentRequestId, final TerminalDelegate terminalDelegate) {
        // A one-element array gives the anonymous delegate mutable state, since captured locals
        // must be effectively final; slot 0 holds the first success result of this recovery only.
        PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
        proxyTerminalDelegate = new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // The first success is the repeated last message; any later success lands in the
                // else branch. Example: the recovery asked for "A" and the last message carries
                // requestId "A", so the result is stored and a reprint is scheduled. With "B" it
                // is stored but the caller gets REQUEST_ID_NOT_EQUAL.
                if (paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;
                    if (areRequestIdsEqual(result, paymentRequestId)) {
                        // Inside the TimerTask, this would mean the task itself, so the proxy is
                        // captured first and the reprint reports back to this same recovery.
                        final TerminalDelegate currentProxyDelegate = this;
                        // true makes the timer thread a daemon, so a pending reprint does not keep
                        // the JVM alive; the task cancels its own timer after the single run,
                        // ending that thread.
                        Timer timer = new Timer(true);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Reuses this recovery's proxy, so the reprint's success
                                // lands in the else branch below.
                                timer.cancel();
                                returnLastTicket(terminal, currentProxyDelegate);
                            }
                        }, 2000);
                    } else {
                        ElkLogger.instance().log(
                                LogRequest.builder()
                                        .terminal_action_type("recover payment")
                                        .protocol(terminal.terminalType().toString())
                                        .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                        .terminal_action_status(LogStatus.COMPLETED)
                                        .type(LogType.TERMINAL_ACTION)
                                        .build()
                        );
                        // The mismatched result stays stored, so any later success from this proxy
                        // would be forwarded through the else branch.
                        terminalDelegate.onError(new Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // The reprint's own state is what gets logged, while the caller is given the
                    // stored recovery result.
                    ElkLogger.instance().log(
                            LogRequest.builder()
                                    .terminal_action_type("recover payment")
                                    .protocol(terminal.terminalType().toString())
                                    .terminal_action_result(result.state().toString())
                                    .terminal_action_status(LogStatus.COMPLETED)
                                    .type(LogType.TERMINAL_ACTION)
                                    .build()
                    );
                    // The argument from the reprint is not forwarded; the caller receives the
                    // stored result from the repeated last message.
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(Error error) {
                // When the error has no result, FAILURE is logged as the outcome.
                ElkLogger.instance().log(
                        LogRequest.builder()
                                .terminal_action_type("recover payment")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result((error.result() != null ? error.result().state() : ResultState.FAILURE).toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION)
                                .build()
                );
                // If the reprint fails after a recovery result was stored, that result is attached
                // to the error's PaymentAdministrationResult so the caller still receives the
                // recovered payment. An error arriving before any success is forwarded unchanged.
                if (error.result() != null && paymentAdministrationResult[0] != null && error.result() instanceof PaymentAdministrationResult) {
                    ((PaymentAdministrationResult)error.result()).result(paymentAdministrationResult[0]);
                }
                terminalDelegate.onError(error);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                // The receipt and journal callbacks below pass straight through to the caller's
                // delegate without touching the stored result.
                terminalDelegate.printCustomerReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printDccOffer(PaymentReceipt paymentReceipt) {
                terminalDelegate.printDccOffer(paymentReceipt);
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                terminalDelegate.printJournalReceipt(paymentReceipt);
            }

            @Override
            public void storeEJournal(String journal) {
                terminalDelegate.storeEJournal(journal);
            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {
                terminalDelegate.eReceipt(eReceiptRequest);
            }
        };
        return proxyTerminalDelegate;
    }

    /**
     * Returns false when the inner result is not a PaymentResult or its requestId is null.
     */
    private boolean areRequestIdsEqual(PaymentAdministrationResult result, final String paymentRequestId) {
        if (!(result.result() instanceof PaymentResult)) {
            return false;
        }
        // A null paymentRequestId also yields false, because String.equals(null) is false; "A"
        // against "A" gives true.
        return ((PaymentResult)result.result()).requestId() != null
                && ((PaymentResult)result.result()).requestId().equals(paymentRequestId);
    }

}
