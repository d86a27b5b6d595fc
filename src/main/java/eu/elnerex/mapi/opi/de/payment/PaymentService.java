/*
 * Starts payment, account verification, card read and abort flows against an external terminal,
 * running each state machine on a new named thread so the caller returns at once. Static volatile
 * flags shared by all instances track whether a payment, a payment after card read or an abort is
 * running. Entry methods check these flags to refuse overlapping flows, and worker threads clear
 * them once their state machine returns. Results and refusals reach the caller only through the
 * delegate passed in, and every entry point first logs an INITIATED event through ElkLogger.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.machine.AbortStateMachine;
import eu.elnerex.mapi.opi.de.payment.machine.PaymentStateMachine;

import net.jcip.annotations.NotThreadSafe;
import org.apache.commons.lang3.StringUtils;

@NotThreadSafe
public class PaymentService extends BaseService implements OpiPaymentApi {

    /**
     * Lazily created by instance(); objects made with new do not use it, though the static flags
     * below are still shared with them.
     */
    private static PaymentService instance;

    /**
     * Set when a payment or account verification is accepted, and cleared by its worker thread or
     * by cancelOngoingPayment; the busy checks read it and abort requires it.
     */
    private static volatile boolean paymentActive;

    /**
     * Guards only paymentAfterCardRead; abort threads clear it as well.
     */
    private static volatile boolean paymentAfterCardActive;

    /**
     * Keeps a second abort from starting while one runs; it is cleared after an abort finishes and
     * also after any card read finishes.
     */
    private static volatile boolean abortActive;

    /**
     * Assigned on the worker thread only by accountVerification and initiatePayment, so it can
     * still be null just after those methods return; cancelOngoingPayment reads it.
     */
    private PaymentStateMachine paymentStateMachine;

    private final OpiServiceFactory opiServiceFactory;

    /**
     * Default wiring: the shared serializer and a service factory built without a terminal client
     * factory.
     */
    public PaymentService() {
        super(XmlSerializer.instance());
        this.opiServiceFactory = new OpiServiceFactoryImpl();
    }
    /**
     * The terminal client factory goes both to the base class and to the service factory, so both
     * use the same one.
     */
    public PaymentService(SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        this.opiServiceFactory = new OpiServiceFactoryImpl(terminalClientFactory);
    }
    
    /**
     * The first call builds the service with the default constructor, and later calls return that
     * same object.
     */
    public static PaymentService instance() {
    	if(instance == null) {
    		instance = new PaymentService();
    	}
    	return instance;
    }
    /**
     * Forwards using the card circuit and socket mode carried by the payment itself.
     */
    @Override
    public void payment(ExternalTerminal externalTerminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
        payment(externalTerminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    /**
     * Routed to initiatePayment, which skips the amount check for sales.
     */
    @Override
    public void payment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        initiatePayment(externalTerminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    /**
     * Runs the same abort as on the existing connection, so the log entry still names it that way.
     */
    @Override
    public void abortOnNewConnection(ExternalTerminal externalTerminal, PaymentAdministrationDelegate delegate) {
        abort(externalTerminal, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        abort(externalTerminal, delegate);
    }

    /**
     * No card circuit is passed on; the five-argument overload receives null.
     */
    @Override
    public void payment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate, SocketMode socketMode) {
        payment(externalTerminal, payment, null, delegate, socketMode);
    }

    /**
     * Defaults to a single socket and no card circuit.
     */
    @Override
    public void payment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate) {
        payment(externalTerminal, payment, null, delegate, SocketMode.SINGLE);
    }

    @Override
    public void payment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate) {
        payment(externalTerminal, payment, cardCircuit, delegate, SocketMode.SINGLE);
    }

    @Override
    public void payment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode) {

        // The payment type name is split on underscores and rejoined with spaces, so a constant
        // made of two underscore-joined words is logged as those two words; adjacent underscores
        // produce no empty words.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(),'_'), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // Only locally accessed terminals are refused while another payment runs; other access
        // modes start a new flow regardless.
        if (TerminalAccessedBy.LOCAL.equals(externalTerminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // A true result from the amount check ends the call with AMOUNT_REQUIRED, starts no thread
        // and leaves paymentActive unchanged.
        if (payment.checkAmountNotNullAndPositive()) {
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
            return;
        }

        // The flag is set on the caller's thread before the worker starts, so a second local call
        // arriving in the meantime is already refused.
        paymentActive = true;
        paymentStateMachine = null;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // This machine is a local variable, not the field, which is left null here, so
                // cancelOngoingPayment cannot stop a payment started through this overload.
                PaymentStateMachine paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);
                paymentStateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                // Reached only after startPayment returns, so the flag covers the whole flow on
                // the worker thread.
                paymentActive = false;
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }

    @Override
    public void accountVerification(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(),'_'), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        if (TerminalAccessedBy.LOCAL.equals(externalTerminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // Unlike payment, no amount check runs before the flow is marked active.
        paymentActive = true;
        paymentStateMachine = null;

        Thread thread = new Thread(() -> {
            // Writes the field, so once this line has run cancelOngoingPayment can reach the
            // machine.
            paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);
            paymentStateMachine.startPayment(payment, delegate);
            paymentActive = false;
        });
        thread.setName("[Thread: Account Verification]");
        thread.start();
    }

    /**
     * Acts only when a payment is marked active and its machine has already been stored in the
     * field; otherwise it does nothing and reports nothing. It clears paymentActive at once,
     * before the worker thread would.
     */
    public void cancelOngoingPayment() {
        if (paymentActive && paymentStateMachine != null) {
            paymentStateMachine.stopPayment();
            paymentActive = false;
        }
    }

    public void initiatePayment(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate, SocketMode socketMode) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(),'_'), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        if (TerminalAccessedBy.LOCAL.equals(externalTerminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // Sales skip the amount check and go straight to the flow, while any other type must pass
        // it; for example, a SALE starts a thread whatever its amount, but another type whose
        // check returns true gets AMOUNT_REQUIRED.
        if (!eu.elnerex.mapi.core.payment.Payment.Type.SALE.equals(payment.type())) {
            if (payment.checkAmountNotNullAndPositive()) {
                delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
                return;
            }
        }

        paymentActive = true;
        paymentStateMachine = null;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Like accountVerification, this stores the machine in the field so
                // cancelOngoingPayment can stop it.
                paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);
                paymentStateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                paymentActive = false;
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }

    public void cardRead(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.CardReadDelegate delegate, CardReadRequest cardReadRequest) {

        // No busy check runs and no flag is set on entry, so a card read can run alongside any
        // other flow.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Built on the caller's thread before it returns; only readCard runs on the worker.
        CardReadStateMachine cardReadStateMachine = new CardReadStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal, cardReadRequest);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                cardReadStateMachine.readCard(delegate);
                // Clearing abortActive here means a finished card read also releases the abort
                // guard.
                abortActive = false;
            }
        });
        thread.setName("[Thread: Card Read]");
        thread.start();
    }

    public void paymentAfterCardRead(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(),'_'), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // The busy check here depends on whether the terminal has a communication delegate rather
        // than on its access mode, and it covers both a normal payment and another payment after
        // card read.
        if (externalTerminal.communicationDelegate() == null && (paymentAfterCardActive || paymentActive)) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // Only paymentAfterCardActive is set, and paymentActive stays as it was, so the
        // administration-delegate abort refuses unless a payment is already marked active.
        paymentAfterCardActive = true;

        // Kept local, so cancelOngoingPayment cannot reach it.
        PaymentStateMachine paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                paymentStateMachine.directlyStartPayment(payment, delegate);
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Payment After CardRead]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal externalTerminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Set before the checks below, so it is set even when the abort is refused.
        ElkLogger.instance().setAbortByMerchant(true);

        // This overload requires an active payment for every access mode, unlike the
        // TerminalDelegate overload.
        if (!paymentActive) {
            notAFlowHappening(delegate);
            return;
        }

        if (abortActive) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }

        abortActive = true;

        AbortStateMachine abortStateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                abortStateMachine.abort(delegate);
                // The worker clears the abort and after-card-read flags but not paymentActive,
                // which the payment's own thread clears.
                abortActive = false;
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal externalTerminal, TerminalDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        ElkLogger.instance().setAbortByMerchant(true);

        // Both refusals apply only to locally accessed terminals; for other access modes an abort
        // starts even with no payment running or while another abort runs.
        if (TerminalAccessedBy.LOCAL.equals(externalTerminal.terminalAccessedBy()) && !paymentActive) {
            notAFlowHappening(delegate);
            return;
        }

        if (TerminalAccessedBy.LOCAL.equals(externalTerminal.terminalAccessedBy()) && abortActive) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }

        abortActive = true;

        AbortStateMachine abortStateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(externalTerminal, socketFactory), externalTerminal);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                abortStateMachine.abort(delegate);
                abortActive = false;
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }

    /**
     * Reports the error through both onError overloads, first as the bare code and then wrapped in
     * an Error result.
     */
    private void notAFlowHappening(TerminalDelegate delegate) {
        delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);

        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    private void notAFlowHappening(eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);

        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    /**
     * Sends the same double report for FLOW_ALREADY_HAPPENING, and every busy check on the payment
     * and verification entry points uses it.
     */
    private void primaryFlowAlreadyHappening(eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        delegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);

        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FLOW_ALREADY_HAPPENING));
    }

    /**
     * Used only when an abort is refused because another abort is running.
     */
    private void secondaryFlowAlreadyHappening(TerminalDelegate delegate) {
        delegate.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);

        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
    }
}
