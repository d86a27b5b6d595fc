/*
 * Runs sale, refund, void and abort requests against an external terminal by building an OPI state
 * machine per request and handing it to a shared StateMachineManager, together with a connection
 * manager and a communication delegate, to run on an executor. A payment call first logs the
 * initiation. For local terminals it then claims the manager's paymentActive flag, so a second
 * local payment is refused while the flag is set. Next it validates the request id and merchant
 * reference and dispatches on the payment type. Failures before a machine starts clear the flag
 * and are reported to the caller's delegate. Errors raised later through the multicaster reach
 * CancelOngoingActionOnError, which clears the flag and the registered ongoing connection.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;

import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This service is responsible for all payment related flows.
 */
public class PaymentService implements PaymentApi
{
    /**
     * 6 * 1000 = 6000, the T2 timeout handed to the abort's communication delegate through
     * abortT2Timeout.
     */
    private final long ABORT_T2_TIMEOUT = 6 * 1000L;
    /**
     * 150 * 1000 = 150000, the T2 timeout for the sale, refund and void communication delegates
     * created here.
     */
    private final long DEFAULT_T2_TIMEOUT = 150 * 1000L;

    /**
     * Created lazily by instance(); the public constructor still allows independent instances,
     * each with its own state machine manager and executor.
     */
    private static PaymentService instance;

    /**
     * Holds the paymentActive flag, the ongoing connection registration and the loggers shared by
     * every flow of this instance; CancelOngoingActionOnError also writes to it.
     */
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final ConnectionManager connectionManager = new ConnectionManager();

    private final long defaultT2Timeout;
    private final long abortT2Timeout;
    /**
     * The single-thread pool passed to sale, refund and void flows; with one thread, whatever
     * those flows submit to it runs one task at a time.
     */
    private ExecutorService executorService;

    public PaymentService()
    {
        this.defaultT2Timeout = DEFAULT_T2_TIMEOUT;
        this.abortT2Timeout = ABORT_T2_TIMEOUT;
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * This constructor is meant for test situations where a shorter timeout can be set. It is not public.
     * @param defaultT2Timeout T2 timeout to be applied for the payment flows.
     * @param abortT2Timeout T2 timeout of the abort command
     */
    PaymentService(long defaultT2Timeout, long abortT2Timeout)
    {
        this.defaultT2Timeout = defaultT2Timeout;
        this.abortT2Timeout = abortT2Timeout;
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Synchronized so that concurrent first calls still create only one shared instance.
     */
    public static synchronized PaymentService instance()
    {
        if (instance == null)
        {
            instance = new PaymentService();
        }
        return instance;
    }

    /**
     * @param terminal
     *            that will be used to complete the payment
     * @param payment
     *            information
     * @param paymentDelegate
     *            delegate that receives the payment result and errors
     */
    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) {
        initiatePayment(terminal, payment, paymentDelegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doAbortOnNewConnection(terminal, terminalDelegate);
    }

    /**
     * For a local terminal that is already running a flow, FLOW_ALREADY_HAPPENING is reported
     * through both onError overloads, the raw MAPIError and the Error wrapper, and the flag stays
     * set for the running flow. Otherwise the amount check, validation and dispatch follow, and
     * any failure before a state machine starts clears the flag.
     */
    private void initiatePayment(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate)
    {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build()
        );
        // compareAndSet(false, true) tests and claims the flag in one atomic step, so two
        // concurrent local calls cannot both pass; for cloud terminals the && short-circuits and
        // the flag is never claimed.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().compareAndSet(false, true))
        {
            paymentDelegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
        }
        else if (payment.checkAmountNotNullAndPositive())
        {
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
            // Releases the flag this call may just have claimed, because no state machine will
            // start that could release it later.
            stateMachineManager.paymentActive().set(false);
        }
        else
        {
            try
            {
                // Validation runs before any connection manager is fetched, so a rejected request
                // id or merchant reference leaves no ongoing connection registered.
                validatePaymentInput(payment);
                switch (payment.type())
                {
                    case SALE:
                        doSale(terminal, payment, paymentDelegate);
                        break;
                    case REFUND:
                        doRefund(terminal, payment, paymentDelegate);
                        break;
                    case VOID:
                        doVoid(terminal, payment, paymentDelegate);
                        break;
                    default:
                }
            }
            catch (ValidationException ex)
            {
                // Validation errors from validatePaymentInput or the flow methods report the
                // exception's own code through both onError overloads once the flag is released.
                MPALogging.log("Failed to complete the payment: " + ex, ex);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(ex.errorCode());
                paymentDelegate.onError(new Error(ex.errorCode()));
            }
            catch (Exception e)
            {
                // Any other failure while fetching the connection, building the machine or
                // starting it is reported as TERMINAL_CONNECTION_LOST.
                MPALogging.log("Failed to complete the payment: " + e, e);
                stateMachineManager.paymentActive().set(false);
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Sale differs from refund and void in its cloud handling. For a cloud terminal the connection
     * manager gets the bare paymentDelegate instead of the multicaster. The machine is also
     * started with a fresh AtomicBoolean, so the shared paymentActive flag, which initiatePayment
     * never claims for cloud, is left untouched.
     */
    private void doSale(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) throws ValidationException
    {
        // wrap the payment delegate in the CancelOngoingActionOnError delegate so we can react to errors
        final ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // get the connection manager for the regular payment flow invocation
        OpiConnectionManager socketManager = connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : errorDelegate,
                terminal, executorService, OpiDialect.OPI_NL);

        // A cloud terminal that supplies its own communication delegate uses it; otherwise a
        // socket-based delegate is created that reports errors to the multicaster and uses the
        // default T2 timeout.
        OpiCommunicationDelegate opiCommunicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())) && (terminal.communicationDelegate() != null) ? terminal.communicationDelegate() : socketManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        // register the ongoing connection so that other parties can get access to it
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // Unlike refund and void, the sale machine also receives the terminal's shift number.
        SaleOpiChStateMachine saleOpiChStateMachine = new SaleOpiChStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .build();

        // start the statemachine
        stateMachineManager.startStateMachine(
                executorService,
                saleOpiChStateMachine,
                socketManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ?  new AtomicBoolean() : stateMachineManager.paymentActive()
        );
    }

    /**
     * Never touches the paymentActive flag, so an abort can start while a payment holds it, and it
     * registers no ongoing connection, leaving any payment's registration in place. It gets its
     * own single-thread pool, so its work does not queue behind a running payment on the shared
     * thread. The two ElkLogger abort flags are set before the connection is opened.
     */
    private void doAbortOnNewConnection(ExternalTerminal terminal, TerminalDelegate paymentDelegate)
    {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on new connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);
        final ExecutorService executorService = Executors.newFixedThreadPool(1);

        // abort on a new connection, using channel 0 only
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(
                paymentDelegate, terminal, executorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY
        );

        // Uses the abort T2 timeout instead of the default T2 timeout.
        OpiCommunicationDelegate opiCommunicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())) && (terminal.communicationDelegate() != null)  ? terminal.communicationDelegate() : socketManager.createOpiCommunicationDelegate(paymentDelegate, abortT2Timeout);

        // Built as an administration flow, so it carries no Payment; its results go to the
        // TerminalDelegate through the abort's own executor.
        final AbortStateMachine abortStateMachine = new AbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .xmlMapper()
                .build();

        // start the abort statemachine
        stateMachineManager.startStateMachine(
                executorService,
                abortStateMachine,
                socketManager,
                paymentDelegate
        );
    }

    /**
     * Refund and void pass the multicaster to the connection manager whatever the terminal kind,
     * and they start the machine with the shared paymentActive flag.
     */
    private void doRefund(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) throws ValidationException
    {
        // wrap the payment delegate in the CancelOngoingActionOnError delegate so we can react to errors
        final ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // get the connection manager for the regular payment flow invocation
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(
                errorDelegate, terminal, executorService, OpiDialect.OPI_NL);

        OpiCommunicationDelegate opiCommunicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())) && (terminal.communicationDelegate() != null) ? terminal.communicationDelegate() : socketManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        // register the ongoing connection so that other parties can get access to it
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // The payment's amount, request id and transaction id feed the refund request built in
        // RefundStateMachine.getServiceRequest.
        final RefundStateMachine stateMachine = new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(
                        payment,
                        new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // start the statemachine
        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                socketManager,
                paymentDelegate,
                stateMachineManager.paymentActive()
        );
    }

    /**
     * Wired the same way as doRefund; only the state machine type differs.
     */
    private void doVoid(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) throws ValidationException
    {
        // wrap the payment delegate in the CancelOngoingActionOnError delegate so we can react to errors
        final ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(
                paymentDelegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // get the connection manager for the regular payment flow invocation
        final OpiConnectionManager socketManager = connectionManager.getConnectionManager(
                errorDelegate, terminal, executorService, OpiDialect.OPI_NL);

        OpiCommunicationDelegate opiCommunicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())) && (terminal.communicationDelegate() != null) ? terminal.communicationDelegate() : socketManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        // register the ongoing connection so that other parties can get access to it
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(socketManager));

        // issue a void (reversal) instead of a refund
        final ReversalStateMachine stateMachine = new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(
                                        payment,
                                        new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        // start the void state machine
        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                socketManager,
                paymentDelegate,
                stateMachineManager.paymentActive()
        );
    }

    /**
     * A null or empty requestId skips the id check. For example, "12345" passes, while
     * "1234567890" (ten characters) fails the length check before parsing. "12a" and "-5" fail
     * inside parseUnsignedInt. Every one of those failures becomes PAYMENT_ID_INVALID.
     */
    private void validatePaymentInput(Payment payment) throws ValidationException {
        if (ObjectUtils.isNotEmpty(payment.requestId())) {
            try {
                // At most nine digits keeps the value at or below 999999999, a tighter bound than
                // the 4294967295 that parseUnsignedInt alone would accept.
                if(payment.requestId().length() > 9) {
                    throw new NumberFormatException();
                }

                // The parsed value is discarded; the call only checks that the text is an unsigned
                // number.
                Integer.parseUnsignedInt(payment.requestId());
            } catch (NumberFormatException e) {
                throw new ValidationException(MAPIError.PAYMENT_ID_INVALID);
            }
        }
        // A null reference is allowed, but an empty one or one longer than 100 characters is
        // rejected: exactly 100 characters passes, 101 fails.
        final String merchantRef = payment.merchantReference();
        if (merchantRef != null && (merchantRef.isEmpty() || merchantRef.length() > 100)) {
            throw new ValidationException(MAPIError.MERCHANT_REFERENCE_INVALID);
        }
    }

    /**
     * The error delegate that will be used during the payment steps. On an error it resets the action flag and clears
     * the ongoing connection, so that subsequent calls to the MAPI are not blocked (e.g. when the T2 times out during a payment).
     */
    class CancelOngoingActionOnError implements ErrorDelegate
    {
        /**
         * The flag this delegate clears; every flow here passes the manager's shared paymentActive
         * flag.
         */
        private final AtomicBoolean actionFlag;

        CancelOngoingActionOnError(final AtomicBoolean actionFlag)
        {
            this.actionFlag = actionFlag;
        }

        /**
         * Ignores which error occurred: any error releases the flag and drops the ongoing
         * connection registration in the outer instance's state machine manager, so the next local
         * payment can claim the flag.
         */
        @Override
        public void onError(MAPIError error)
        {
            actionFlag.set(false);
            stateMachineManager.ongoingConnectionInfo(null);
        }
    }
}
