/*
 * Routes OPI NL payment, abort, pre-authorisation, financial advice, reservation and flexo
 * requests from the public API into state machines that talk to a payment terminal. Each request
 * logs an initiation event and gets a connection from the shared ConnectionManager. It then takes
 * either the cloud terminal's own communication delegate or a new one built on that connection,
 * stores the connection as the ongoing one, and hands a built state machine to the shared
 * StateMachineManager. Two flags held by that manager, paymentActive and abortActive, keep local
 * terminals to one flow and one abort at a time. CancelOngoingActionOnError clears a flag and the
 * stored connection when a connection reports an error.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.state_machines.CardFinancialAdviceStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.FlexoStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.PreAuthorisationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RefundStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReservationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReversalStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.SaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AttendedAbortStateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements OpiPaymentApi by turning each public call into a state machine run. It is
 * AutoCloseable only so that close() can shut down its executor.
 */
public class PaymentService implements OpiPaymentApi, AutoCloseable {

    /**
     * Built lazily by instance(). The public constructors can still create more services, and
     * those share the two static managers below.
     */
    private static PaymentService instance;
    /**
     * Static, so every PaymentService shares the paymentActive and abortActive flags and the
     * stored ongoing connection. A local flow started through one instance therefore blocks a
     * local flow started through another.
     */
    private static final StateMachineManager stateMachineManager = new StateMachineManager();
    /**
     * Static source of terminal connections for all instances. Each flow asks it for a socket
     * manager bound to the terminal, executor and OPI NL dialect.
     */
    private static final ConnectionManager connectionManager = new ConnectionManager();

    /**
     * Runs state machines and the wrapped delegate callbacks. The public constructors assign it,
     * the package-private one leaves it unset, and close() shuts it down. Tasks given to the
     * one-thread pool run one at a time, in submission order.
     */
    private ExecutorService executorService;

    /**
     * Per-instance T2 timeouts passed to createOpiCommunicationDelegate. defaultT2Timeout serves
     * payment, token, reservation and flexo flows, and abortT2Timeout serves both abort paths.
     */
    private final long defaultT2Timeout;
    private final long abortT2Timeout;
    /**
     * Defaults used by the public constructors. The package-private constructor lets other timeout
     * values be injected instead.
     */
    private static final long DEFAULT_T2_TIMEOUT = 150_000;
    private static final long ABORT_T2_TIMEOUT = 6_000;

    public PaymentService() {
        this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
        // The delegated constructor sets only the timeouts, so the executor is assigned here
        // afterwards. This is also why the field cannot be final.
        executorService = Executors.newFixedThreadPool(1);
    }

    public PaymentService(boolean sameThreadExecution) {
        this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
        // true selects SameThreadExecutorService. false gives the same one-thread pool that the
        // no-argument constructor creates.
        if (sameThreadExecution) {
            executorService = new SameThreadExecutorService();
        } else {
            executorService = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Sets only the timeouts. executorService stays null unless the caller assigns it, yet every
     * flow and close() read it.
     */
    PaymentService(long defaultT2Timeout, long abortT2Timeout) {
        this.defaultT2Timeout = defaultT2Timeout;
        this.abortT2Timeout = abortT2Timeout;
    }

    /**
     * synchronized stops two concurrent first calls from each creating a service. The shared
     * instance comes from the no-argument constructor, so it has the default timeouts and a
     * one-thread pool.
     */
    public static synchronized PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    /**
     * The first and third payment overloads go to doPayment, which uses the deprecated sale,
     * refund and void builders. The core-delegate overload goes to initiatePayment. Overload
     * resolution on the delegate type picks which doSale, doRefund or doVoid runs.
     */
    @Override
    public void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        doPayment(terminal, payment, paymentDelegate);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        initiatePayment(terminal, payment, paymentDelegate);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate paymentDelegate) {
        doPayment(terminal, payment, paymentDelegate);
    }

    /**
     * Abort overloads that take a terminal apply the paymentActive and abortActive checks only to
     * LOCAL terminals. The overloads without a terminal always apply them.
     */
    @Override
    public void abort(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doAbortOngoingConnection(terminalDelegate, terminal);
    }

    /**
     * Abort on a new connection checks no flags and opens its own connection and executor; see
     * doAbortOnNewConnection.
     */
    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doAbortOnNewConnection(terminal, terminalDelegate);
    }

    @Override
    public void abort(ExternalTerminal terminal, PaymentAdministrationDelegate paymentAdministrationDelegate) {
        doAbortOngoingConnection(paymentAdministrationDelegate, terminal);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate paymentAdministrationDelegate) {
        doAbortOnNewConnection(terminal, paymentAdministrationDelegate);
    }

    @Override
    public void abort(OpiNlPaymentAdministrationDelegate paymentDelegate) {
        doAbortOngoingConnection(paymentDelegate);
    }

    @Override
    public void abort(PaymentAdministrationDelegate paymentDelegate) {
        doAbortOngoingConnection(paymentDelegate);
    }

    /**
     * Flexo has no flag check or claim at entry; it only starts the flexo state machine.
     */
    @Override
    public void flexo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnFlexo(terminal, terminalDelegate);
    }

    /**
     * Claims the shared payment flag for local terminals, rejects a bad amount or bad input, then
     * dispatches on payment type. Any failure before the state machine starts releases the flag
     * and reports an error to the delegate.
     */
    @Deprecated
    private void doPayment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate paymentDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // Cloud terminals short-circuit past the compareAndSet and never claim the flag. For two
        // local sales in a row, the first turns the flag from false to true and proceeds. The
        // second finds it true, fails, and gets FLOW_ALREADY_HAPPENING while the first keeps its
        // claim.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) &&
                !stateMachineManager.paymentActive().compareAndSet(false, true)) {
            // Each rejection is reported twice: once as the bare MAPIError and once wrapped in
            // Error. This reaches both onError overloads of the delegate.
            paymentDelegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
        } else if (payment.checkAmountNotNullAndPositive()) {
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
            stateMachineManager.paymentActive().set(false);
        } else {
            // Input is validated before the type switch, so a bad request id or merchant reference
            // never reaches getConnectionManager.
            try {
                validatePaymentInput(payment);
                // Only SALE, REFUND and VOID start a flow here. Overload resolution on
                // PaymentDelegate selects the deprecated variants.
                switch (payment.type()) {
                    case SALE -> doSale(terminal, payment, paymentDelegate);
                    case REFUND -> doRefund(terminal, payment, paymentDelegate);
                    case VOID -> doVoid(terminal, payment, paymentDelegate);
                }
            } catch (ValidationException ex) {
                MPALogging.log("Failed to complete the payment: " + ex, ex);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(ex.errorCode());
                paymentDelegate.onError(new Error(ex.errorCode()));
            } catch (Exception e) {
                MPALogging.log("Failed to complete the payment: " + e, e);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Same sequence as doPayment, but with the core delegate type, so the non-deprecated doSale,
     * doRefund and doVoid run.
     */
    private void initiatePayment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) &&
                !stateMachineManager.paymentActive().compareAndSet(false, true)) {
            paymentDelegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
        } else if (payment.checkAmountNotNullAndPositive()) {
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
            // Only a LOCAL terminal claimed the flag above, so only a LOCAL terminal releases it
            // on an amount rejection.
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
        } else {
            try {
                validatePaymentInput(payment);
                switch (payment.type()) {
                    case SALE -> doSale(terminal, payment, paymentDelegate);
                    case REFUND -> doRefund(terminal, payment, paymentDelegate);
                    case VOID -> doVoid(terminal, payment, paymentDelegate);
                }
            } catch (ValidationException ex) {
                MPALogging.log("Failed to complete the payment: " + ex, ex);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(ex.errorCode());
                paymentDelegate.onError(new Error(ex.errorCode()));
            } catch (Exception e) {
                MPALogging.log("Failed to complete the payment: " + e, e);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Aborts the flow on the connection stored by the last flow start. For LOCAL terminals, a flow
     * must be running and no other abort may be active. abortActive is claimed here and released
     * only by the error paths shown.
     */
    private void doAbortOngoingConnection(TerminalDelegate paymentDelegate, ExternalTerminal terminal) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Set before the checks, so the merchant-abort mark is recorded even when the abort is
        // rejected below.
        ElkLogger.instance().setAbortByMerchant(true);

        // Example: a local abort with no payment in progress finds paymentActive false and gets
        // NOT_A_FLOW_HAPPENING. abortActive is left untouched.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().get()) {
            paymentDelegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.NOT_A_FLOW_HAPPENING));
        } else if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.abortActive().compareAndSet(false, true)) {
            paymentDelegate.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
        } else {
            try {
                executeAbortOnCurrentConnection(paymentDelegate, terminal);
            } catch (Exception e) {
                MPALogging.log("Failed to complete the abort: " + e, e);
                // Only a LOCAL terminal claimed abortActive, so only a LOCAL terminal releases it
                // here.
                if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                    stateMachineManager.abortActive().set(false);
                }
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Used by the abort overloads that take no terminal. Both flag checks always apply, and the
     * abort runs with a null terminal.
     */
    private void doAbortOngoingConnection(TerminalDelegate paymentDelegate) {

        // With no terminal to ask, the log records the OPI_NL terminal type as the protocol.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(ExternalTerminal.TerminalType.OPI_NL.toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ElkLogger.instance().setAbortByMerchant(true);

        if (!stateMachineManager.paymentActive().get()) {
            paymentDelegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.NOT_A_FLOW_HAPPENING));
        } else if (!stateMachineManager.abortActive().compareAndSet(false, true)) {
            paymentDelegate.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
        } else {
            try {
                // A null terminal sends executeAbortOnCurrentConnection down the non-cloud branch
                // and gives the state machine a null terminal.
                executeAbortOnCurrentConnection(paymentDelegate,null);
            } catch (Exception e) {
                MPALogging.log("Failed to complete the abort: " + e, e);
                stateMachineManager.abortActive().set(false);
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Builds and starts an attended abort on the connection saved by the last flow start, using
     * abortT2Timeout instead of the payment timeout.
     */
    private void executeAbortOnCurrentConnection(TerminalDelegate paymentDelegate, ExternalTerminal terminal) {
        // The stored socket manager is whatever the last flow start put there. If it is null and
        // the cloud branch below is not taken, the createOpiCommunicationDelegate call throws. The
        // caller's catch then reports TERMINAL_CONNECTION_LOST.
        OpiConnectionManager socketManager = stateMachineManager.ongoingConnectionInfo().getOpiConnectionManager();
        if (socketManager != null) {
            // Gives the reused connection the shared state machine manager before the abort
            // machine is started on it.
            socketManager.setStateMachineManager(stateMachineManager);
        }

        // A connection error is sent to the caller and also clears abortActive and the stored
        // connection. paymentActive is not cleared here.
        var errorDelegate = new ErrorDelegateMulticaster(paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.abortActive()));
        // The null check on terminal is needed because the no-terminal abort overloads pass null
        // here.
        var opiCommunicationDelegate = (terminal != null && TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null)
                ? terminal.communicationDelegate()
                : socketManager.createOpiCommunicationDelegate(errorDelegate, abortT2Timeout);

        // The workstation id is built from an empty string rather than from a terminal, since
        // terminal may be null here.
        var attendedAbortStateMachine = new AttendedAbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(""))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();

        // This overload receives neither a socket manager nor a flag; the abort reuses the
        // existing connection.
        stateMachineManager.startStateMachine(attendedAbortStateMachine, executorService, paymentDelegate);
    }

    /**
     * Aborts over a fresh connection without checking or claiming either flag. It runs on its own
     * executor, so it does not wait behind the shared one.
     */
    private void doAbortOnNewConnection(ExternalTerminal terminal, TerminalDelegate paymentDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on new connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ElkLogger.instance().setAbortByMerchant(true);
        // Besides the merchant-abort mark, the ELK logger is told that this abort uses a new
        // connection.
        ElkLogger.instance().setAbortOnNewConnection(true);

        // This local variable shadows the field. The connection, the delegate wrapper and the
        // state machine all use this new one-thread pool.
        var executorService = Executors.newFixedThreadPool(1);
        // CHANNEL_0_ONLY restricts the connection's channel choice. The caller's delegate is the
        // error delegate directly, so connection errors leave the flags and the stored connection
        // alone. The new connection is not stored as the ongoing one.
        var socketManager = connectionManager.getConnectionManager(
                paymentDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL,
                ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);
        // Takes the abortT2Timeout field, like the abort on the current connection.
        var opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                        ? terminal.communicationDelegate()
                        : socketManager.createOpiCommunicationDelegate(paymentDelegate, abortT2Timeout);

        var attendedAbortStateMachine = new AttendedAbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .xmlMapper()
                .build();

        // Passed with its socket manager but no flag, matching the fact that no flag was claimed.
        stateMachineManager.startStateMachine(
                executorService, attendedAbortStateMachine, socketManager, paymentDelegate);
    }

    /**
     * Deprecated sale, used by doPayment. It wires the connection, the communication delegate and
     * the sale state machine, then starts it with the shared payment flag.
     */
    @Deprecated
    private void doSale(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate paymentDelegate) throws ValidationException {
        // Connection errors reach the caller and also clear paymentActive and the stored
        // connection through CancelOngoingActionOnError.
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        // A cloud terminal that has its own communication delegate uses it. Otherwise a delegate
        // is built on the socket manager with the default T2 timeout.
        var opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                        ? terminal.communicationDelegate()
                        : socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        // Stored before the start so that an abort on the current connection can find this socket
        // manager. It replaces any earlier stored connection.
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // Payment callbacks are wrapped in OpiPaymentDelegate with the shared executor. Unlike the
        // newer doSale, no shift number is set.
        var saleOpiNlStateMachine = new SaleOpiNlStateMachine.Builder()
                .initialiseAsPaymentFlow(
                        payment,
                        new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // The shared paymentActive flag is handed over for every access type here, including cloud
        // terminals, which never claimed it.
        stateMachineManager.startStateMachine(
                executorService,
                saleOpiNlStateMachine,
                socketManager,
                paymentDelegate,
                stateMachineManager.paymentActive());
    }


    /**
     * Deprecated void. Unlike the deprecated sale, it has no cloud branch: the communication
     * delegate always comes from the socket manager.
     */
    @Deprecated
    private void doVoid(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate paymentDelegate) throws ValidationException {
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        // Built from the socket manager even for cloud terminals that carry their own
        // communication delegate.
        var opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var reversalStateMachine = new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, reversalStateMachine, socketManager, paymentDelegate, stateMachineManager.paymentActive());

    }

    /**
     * Deprecated refund with the same shape as the deprecated void: no cloud branch and the shared
     * flag passed for every terminal.
     */
    @Deprecated
    private void doRefund(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate paymentDelegate) throws ValidationException {
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var refundStateMachine = new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(
                executorService, refundStateMachine, socketManager, paymentDelegate, stateMachineManager.paymentActive());

    }

    /**
     * Sale for the core delegate type. Cloud terminals are kept apart from the shared flag, while
     * local terminals use it exactly as the claim in initiatePayment expects.
     */
    private void doSale(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment validatedPayment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) throws ValidationException {
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // For a cloud terminal, connection errors go straight to the caller and do not clear
        // paymentActive or the stored connection. A local terminal gets the clearing multicaster.
        var socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        // If a cloud terminal has no communication delegate, the one built here still uses the
        // multicaster, so its errors clear the shared flag.
        var opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                        ? terminal.communicationDelegate()
                        : socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // Unlike the other payment builders, this one also carries the terminal's shift number.
        var saleOpiNlStateMachine = new SaleOpiNlStateMachine.Builder()
                .initialiseAsPaymentFlow(
                        validatedPayment,
                        new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .build();

        // A cloud sale receives a fresh AtomicBoolean, so whatever the manager does with the flag
        // never touches the shared one. A local sale receives the flag claimed in initiatePayment.
        stateMachineManager.startStateMachine(
                executorService,
                saleOpiNlStateMachine,
                socketManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }


    /**
     * Void for the core delegate type. It treats cloud and local terminals the same way as the
     * newer doSale, but sets no shift number.
     */
    private void doVoid(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) throws ValidationException {
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                        ? terminal.communicationDelegate()
                        : socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var reverseStateMachine = new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                reverseStateMachine,
                socketManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Refund for the core delegate type. Unlike doSale and doVoid, the clearing multicaster is
     * passed to the connection for cloud terminals as well. A cloud connection error therefore
     * also clears paymentActive and the stored connection.
     */
    private void doRefund(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) throws ValidationException {
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                        ? terminal.communicationDelegate()
                        : socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var refundStateMachine = new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // Cloud refunds still receive a fresh flag here, as in doSale and doVoid.
        stateMachineManager.startStateMachine(
                executorService,
                refundStateMachine,
                socketManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Checks the optional request id and merchant reference and throws ValidationException with a
     * specific MAPIError. Nothing is checked when both fields are null.
     */
    private void validatePaymentInput(final eu.elnerex.mapi.core.payment.Payment payment) throws ValidationException {

        // the request id, when given, must be a numeric value of at most 9 digits
        if (payment.requestId() != null && !payment.requestId().isEmpty()) {
            try {
                // The length check comes before parsing. Example: "123456789" passes, while
                // "1234567890" is rejected by length before parseUnsignedInt sees it. An empty id
                // is skipped by the outer check.
                if (payment.requestId().length() > 9) {
                    throw new NumberFormatException();
                }
                // Only the exception matters; the parsed value is discarded. parseUnsignedInt
                // rejects a minus sign and non-digits but accepts a leading plus, so "+12345678"
                // (nine characters) passes. Nine digits, at most 999999999, always fit in an int.
                Integer.parseUnsignedInt(payment.requestId());
            } catch (NumberFormatException e) {
                throw new ValidationException(MAPIError.PAYMENT_ID_INVALID);
            }
        }

        // A null reference is allowed, while an empty one is rejected. Example: a 100-character
        // reference passes and a 101-character one fails with MERCHANT_REFERENCE_INVALID.
        final String merchantRef = payment.merchantReference();
        if (merchantRef != null) {
            if (merchantRef.isEmpty() || merchantRef.length() > 100) {
                throw new ValidationException(MAPIError.MERCHANT_REFERENCE_INVALID);
            }

        }
    }

    /**
     * Both overloads go to the same doPreAuthorisation, which takes the core request and delegate
     * types.
     */
    @Override
    public void preAuthorisation(final ExternalTerminal terminal, final PreAuthorisationRequest preAuthorisationRequest, final TokenServiceDelegate tokenServiceDelegate) {
        doPreAuthorisation(terminal, preAuthorisationRequest, tokenServiceDelegate);
    }

    @Override
    public void preAuthorisation(final ExternalTerminal terminal, final eu.elnerex.mapi.core.api.request.PreAuthorisationRequest preAuthorisationRequest, final TokenDelegate tokenDelegate) {
        doPreAuthorisation(terminal, preAuthorisationRequest, tokenDelegate);
    }

    /**
     * Starts a pre-authorisation without checking or claiming paymentActive and without input
     * validation. It is public, unlike the payment helpers.
     */
    public void doPreAuthorisation(final ExternalTerminal terminal, final eu.elnerex.mapi.core.api.request.PreAuthorisationRequest preAuthorisationRequest, final TokenDelegate tokenDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("pre authorisation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // Connection errors reach the caller and also clear paymentActive and the stored
        // connection.
        var errorDelegate = new ErrorDelegateMulticaster(tokenDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // For a cloud terminal, the token delegate alone receives connection errors, as in the
        // newer doSale.
        var socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? tokenDelegate : errorDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                ? terminal.communicationDelegate()
                : socketManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // The token delegate is passed as is, not wrapped with the executor the way payment
        // delegates are wrapped in OpiPaymentDelegate.
        var preAuthorisationStateMachine = new PreAuthorisationStateMachine.Builder()
                .initialiseAsTokenFlow(tokenDelegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .preAuthorisationRequest(preAuthorisationRequest)
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // The shared flag is passed even for cloud terminals, and even though this method never
        // claimed it.
        stateMachineManager.startStateMachine(
                executorService,
                preAuthorisationStateMachine,
                socketManager,
                tokenDelegate,
                stateMachineManager.paymentActive());
    }

    /**
     * Both overloads go to doFinancialAdvice, which takes the core request and delegate types.
     */
    @Override
    public void financialAdvice(final ExternalTerminal terminal, final FinancialAdviceRequest financialAdviceRequest, final TokenServiceDelegate tokenServiceDelegate) {
        doFinancialAdvice(terminal, financialAdviceRequest, tokenServiceDelegate);
    }

    @Override
    public void financialAdvice(final ExternalTerminal terminal, final eu.elnerex.mapi.core.api.request.FinancialAdviceRequest financialAdviceRequest, final TokenDelegate tokenDelegate) {
        doFinancialAdvice(terminal, financialAdviceRequest, tokenDelegate);
    }

    /**
     * Card financial advice, wired exactly like doPreAuthorisation: no flag claim or validation, a
     * clearing multicaster, and a cloud bypass for both the connection error delegate and the
     * communication delegate.
     */
    public void doFinancialAdvice(final ExternalTerminal terminal, final eu.elnerex.mapi.core.api.request.FinancialAdviceRequest financialAdviceRequest, final TokenDelegate tokenDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("financial advice")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        var errorDelegate = new ErrorDelegateMulticaster(tokenDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? tokenDelegate : errorDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                ? terminal.communicationDelegate()
                : socketManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var cardFinancialAdviceStateMachine = new CardFinancialAdviceStateMachine.Builder()
                .initialiseAsTokenFlow(tokenDelegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .financialAdviceRequest(financialAdviceRequest)
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                cardFinancialAdviceStateMachine,
                socketManager,
                tokenDelegate,
                stateMachineManager.paymentActive());
    }

    /**
     * The amount is checked before anything is logged or claimed, so a rejected reservation leaves
     * no log entry and touches no flag.
     */
    @Override
    public void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        if (payment.checkAmountNotNullAndPositive()) {
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
        } else {
            doReservation(terminal, payment, paymentDelegate);
        }
    }

    /**
     * Deprecated reservation. It logs, claims the flag only if it is free, connects, stores the
     * connection and starts the reservation machine.
     */
    @Deprecated
    private void doReservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // The flag is claimed when free, but the reservation starts even if another flow already
        // holds it; a failed connect releases only a claim made here.
        var claimed = stateMachineManager.paymentActive().compareAndSet(false, true);
        // Built with only the caller's delegate, so connection errors clear neither paymentActive
        // nor the stored connection.
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(paymentDelegate);

        // Cloud and local terminals are not told apart here: the communication delegate always
        // comes from the socket manager.
        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var reservationStateMachine = new ReservationStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // paymentActive is passed only when it was claimed above, so a failed connect keeps another
        // flow's claim.
        stateMachineManager.startStateMachine(executorService, reservationStateMachine, socketManager, paymentDelegate,
                claimed ? stateMachineManager.paymentActive() : new AtomicBoolean());
    }

    /**
     * Core-delegate variant of the amount check above, followed by the non-deprecated
     * doReservation.
     */
    @Override
    public void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        if (payment.checkAmountNotNullAndPositive()) {
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
        } else {
            doReservation(terminal, payment, paymentDelegate);
        }
    }

    /**
     * Reservation for the core delegate type. It differs from the deprecated one only in sending
     * cloud connection errors straight to the caller and in honouring a cloud terminal's own
     * communication delegate.
     */
    private void doReservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // Same as the deprecated doReservation: a failed connect releases only a claim made here,
        // and other connection errors leave the flag and the stored connection as they are.
        var claimed = stateMachineManager.paymentActive().compareAndSet(false, true);
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(paymentDelegate);

        // Because the multicaster holds only the caller's delegate, cloud and local choices here
        // differ only in the wrapper object; neither clears the flag.
        var socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        var opiCommunicationDelegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                ? terminal.communicationDelegate()
                : socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var reservationStateMachine = new ReservationStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // The flag is claimed above for cloud terminals too, so a cloud reservation can hold the
        // shared flag that local payments check.
        stateMachineManager.startStateMachine(executorService, reservationStateMachine, socketManager, paymentDelegate,
                claimed ? stateMachineManager.paymentActive() : new AtomicBoolean());
    }

    /**
     * Starts the flexo flow on a new connection with the default timeout. The flag is neither
     * checked nor claimed, but it is passed to the manager.
     */
    private void returnFlexo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("flexo")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // A connection error also clears the shared paymentActive flag and the stored connection,
        // the same flag that is handed to startStateMachine below.
        var errorDelegateMulticaster = new ErrorDelegateMulticaster(
                terminalDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        var socketManager = connectionManager.getConnectionManager(
                errorDelegateMulticaster,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        // No cloud branch: the communication delegate always comes from the socket manager.
        var opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegateMulticaster, defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        var flexoStateMachine = new FlexoStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(terminalDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        // The caller's delegate is wrapped in OpiPaymentAdministrationDelegate with the shared
        // executor, as in the abort flows.
        stateMachineManager.startStateMachine(
                executorService, flexoStateMachine, socketManager, terminalDelegate, stateMachineManager.paymentActive());
    }

    /**
     * Shuts down only this instance's executor. Already submitted tasks still run, but new
     * submissions are refused. The static managers and the singleton reference are not touched.
     */
    @Override
    public void close() throws Exception {
        executorService.shutdown();
    }

    /**
     * Error delegate paired with the caller's delegate in an ErrorDelegateMulticaster. On any
     * connection error it releases the given flag and forgets the stored connection, so a later
     * flow or abort starts from a clear state.
     */
    class CancelOngoingActionOnError implements ErrorDelegate {

        /**
         * Either paymentActive or abortActive, depending on which flow built this delegate.
         */
        private final AtomicBoolean actionFlag;

        CancelOngoingActionOnError(AtomicBoolean actionFlag) {
            this.actionFlag = actionFlag;
        }

        /**
         * The error value is ignored; every error has the same effect. The stored connection is
         * reset in the static manager, so this affects every PaymentService instance.
         */
        @Override
        public void onError(MAPIError error) {
            actionFlag.set(false);
            stateMachineManager.ongoingConnectionInfo(null);
        }
    }
}
