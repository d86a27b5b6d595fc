/*
 * Implements TerminalApi's administration calls for OPI-NL terminals. Each entry point funnels
 * into run, which gets an OpiConnectionManager, lets a builder function create the state machine
 * via configure, and starts it through the shared StateMachineManager. Several API names are
 * aliases that reach the same machines. recoverPayment reuses repeatLastMessage with a filtering
 * delegate.
 */
package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RepeatLastMessageOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StatusStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.TicketReprintOpiNlStateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * OPI-NL terminal administration: status, reconciliation (with or without closure), ticket reprint,
 * repeat last message and payment recovery. Each request runs its state machine on one connection
 * of its own; results go to the TerminalDelegate as PaymentAdministrationResult.
 */
public class PaymentAdministrationService implements TerminalApi {

    /**
     * 2 * 60 * 1000 + 30 * 1000 = 150000 ms, that is two and a half minutes; given to each
     * communication delegate as its T2 timeout.
     */
    private static final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 2 * 60 * 1000 + 30 * 1000;

    /**
     * Created on the first instance() call with the default pool; constructing with new gives
     * separate managers and executors.
     */
    private static PaymentAdministrationService instance;

    /**
     * Both managers belong to this service object and are shared by all its requests.
     */
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Given alike to OpiPaymentAdministrationDelegate, ConnectionManager and StateMachineManager.
     */
    private final ExecutorService executorService;

    public PaymentAdministrationService() {
        this(false);
    }

    public PaymentAdministrationService(final boolean sameThreadExecution) {
        // true runs tasks on the calling thread; false uses a single worker thread, so tasks run
        // one at a time in submission order.
        executorService = sameThreadExecution ? new SameThreadExecutorService() : Executors.newFixedThreadPool(1);
    }

    public static PaymentAdministrationService instance() {
        // Check-then-create; later calls return the first object.
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        getStatus(terminal, terminalDelegate);
    }

    @Override
    public void getStatus(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        run(terminal, terminalDelegate, manager -> configure(new StatusStateMachine.Builder(), terminal, terminalDelegate, manager).build());
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        reconciliation(terminal, terminalDelegate, false);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        reconciliation(terminal, terminalDelegate, true);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        reconciliation(terminal, terminalDelegate, true);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        run(terminal, terminalDelegate, manager -> configure(new TicketReprintOpiNlStateMachine.Builder(), terminal, terminalDelegate, manager).build());
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        retrieveLastTicket(terminal, terminalDelegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        run(terminal, terminalDelegate, manager -> configure(new RepeatLastMessageOpiNlStateMachine.Builder(), terminal, terminalDelegate, manager).build());
    }

    /**
     * Repeats the terminal's last message; when it is the payment with the given request id the
     * caller gets that result, otherwise REQUEST_ID_NOT_EQUAL.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        repeatLastMessage(terminal, new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // The id must match exactly; a result that is not a PaymentResult, or a null
                // paymentRequestId, always counts as a mismatch. For example, asking for "P7" when
                // the terminal's last message was payment "P6" yields the error.
                if (result.result() instanceof PaymentResult paymentResult && paymentRequestId != null
                        && paymentRequestId.equals(paymentResult.requestId())) {
                    terminalDelegate.onPaymentAdministrationSuccess(result);
                } else {
                    // The mismatch is reported through both onError overloads, and the second also
                    // carries the received result; the success callback is not passed on then.
                    terminalDelegate.onError(MAPIError.REQUEST_ID_NOT_EQUAL);
                    terminalDelegate.onError(new Error(MAPIError.REQUEST_ID_NOT_EQUAL, result));
                }
            }

            // Errors are forwarded unchanged; any other TerminalDelegate method keeps its
            // interface default and does not reach terminalDelegate.
            @Override
            public void onPaymentAdministrationError(PaymentAdministrationResult result) {
                terminalDelegate.onPaymentAdministrationError(result);
            }

            @Override
            public void onError(MAPIError error) {
                terminalDelegate.onError(error);
            }

            @Override
            public void onError(Error error) {
                terminalDelegate.onError(error);
            }
        });
    }

    private void reconciliation(ExternalTerminal terminal, TerminalDelegate terminalDelegate, boolean withClosure) {
        // withClosure is the only difference between transactionOverview and the two closing
        // calls.
        run(terminal, terminalDelegate, manager -> configure(new ReconciliationStateMachine.Builder(), terminal, terminalDelegate, manager)
                .withClosure(withClosure)
                .build());
    }

    /**
     * Applies the settings that every administration machine here shares and returns the builder
     * unbuilt, so callers can add options such as withClosure. The caller's delegate is wrapped in
     * OpiPaymentAdministrationDelegate with this service's executor. The communication delegate
     * comes from the connection manager that run obtained, with the 150000 ms T2 timeout.
     */
    private <M extends AbstractOpiNlStateMachine<M, ?>, B extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<M, B, ?>> B configure(
            B builder, ExternalTerminal terminal, TerminalDelegate terminalDelegate, OpiConnectionManager socketManager) {
        return builder
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(socketManager.createOpiCommunicationDelegate(terminalDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper();
    }

    /**
     * Any exception while building or starting the flow reaches the delegate as
     * TERMINAL_CONNECTION_LOST, as in the CH service.
     */
    private void run(ExternalTerminal terminal, TerminalDelegate terminalDelegate,
                     Function<OpiConnectionManager, ? extends AbstractOpiNlStateMachine<?, ?>> machine) {
        try {
            // The connection manager is looked up for this delegate and terminal with the OPI_NL
            // dialect before the machine is built, because the builder function needs it.
            final OpiConnectionManager socketManager = connectionManager.getConnectionManager(terminalDelegate, terminal, executorService, OpiDialect.OPI_NL);
            // The same socketManager goes both into the machine and into startStateMachine.
            stateMachineManager.startStateMachine(executorService, machine.apply(socketManager), socketManager, terminalDelegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during an OPI-NL administration request: " + e);
            // Both onError overloads are called, so a delegate implementing both sees the failure
            // twice; the exception itself is only logged.
            terminalDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            terminalDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }
}
