/*
 * Declares payment, reservation, pre-authorisation, financial advice and abort operations on an
 * ExternalTerminal, each reporting through a delegate argument. Implementations must supply only
 * the two payment overloads, abort with a TerminalDelegate and abortOnNewConnection. Every other
 * operation defaults to throwing the UnsupportedOperationException built by unsupported(), so a
 * variant overrides just what it offers. The two deprecated abort overloads that take a terminal
 * forward to the abstract abort after a cast, which succeeds because each delegate type extends
 * TerminalDelegate.
 */
package eu.elnerex.mapi.opi.api.payment;

import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

/**
 * Payments of the OPI variants (NL and DE). Operations only one variant offers throw
 * UnsupportedOperationException in the other.
 */
public interface OpiPaymentApi extends PaymentApi {

    /**
     * The payment callbacks both OPI variants take. Implementations refer to it by its simple
     * name: as an inherited member type it takes precedence over a same-named type of their own
     * package.
     */
    interface PaymentDelegate extends eu.elnerex.mapi.opi.de.payment.PaymentDelegate {
    }

    /**
     * Takes this package's request Payment together with the deprecated response delegate, which
     * itself extends the member PaymentDelegate.
     */
    void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate);

    /**
     * The socket-mode and card-circuit overloads below do not fall back to this method; they throw
     * unless they are overridden.
     */
    void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate);

    /**
     * PaymentDelegate here is the member interface, so a delegate implementing only
     * eu.elnerex.mapi.opi.de.payment.PaymentDelegate does not match these overloads.
     */
    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate, SocketMode socketMode) {
        throw unsupported("payment with socket mode");
    }

    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate) {
        throw unsupported("payment with card circuit");
    }

    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode) {
        throw unsupported("payment with card circuit and socket mode");
    }

    /**
     * Unlike payment, this method and the second reservation take the core
     * api.response.delegate.PaymentDelegate.
     */
    default void accountVerification(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        throw unsupported("accountVerification");
    }

    /**
     * Both reservation defaults pass the same operation name, so the exception message does not
     * tell which overload was called.
     */
    default void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
        throw unsupported("reservation");
    }

    default void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        throw unsupported("reservation");
    }

    /**
     * The deprecated request and TokenServiceDelegate extend the core types, so a call with
     * deprecated-typed arguments picks this more specific overload. A variant that overrides only
     * the core form therefore still throws for such callers.
     */
    default void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest preAuthorisationRequest, TokenServiceDelegate delegate) {
        throw unsupported("preAuthorisation");
    }

    default void preAuthorisation(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.PreAuthorisationRequest preAuthorisationRequest, TokenDelegate delegate) {
        throw unsupported("preAuthorisation");
    }

    default void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest financialAdviceRequest, TokenServiceDelegate delegate) {
        throw unsupported("financialAdvice");
    }

    default void financialAdvice(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.FinancialAdviceRequest financialAdviceRequest, TokenDelegate delegate) {
        throw unsupported("financialAdvice");
    }

    /**
     * flexo has no abstract form, so every variant that does not override it throws.
     */
    default void flexo(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("flexo");
    }

    /**
     * Aborts the running payment of the terminal.
     */
    void abort(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * Same as abort(terminal, TerminalDelegate) unless a variant handles this delegate type itself.
     */
    default void abort(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // Without the cast, the call would resolve to this same overload and recurse; the cast
        // selects the abstract TerminalDelegate method.
        abort(terminal, (TerminalDelegate) delegate);
    }

    /**
     * Same as abort(terminal, TerminalDelegate) unless a variant handles this delegate type itself.
     */
    default void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        // The same forwarding applies to the other deprecated delegate type.
        abort(terminal, (TerminalDelegate) delegate);
    }

    /**
     * The terminal-less aborts do not forward to abort(terminal, delegate); they throw unless a
     * variant overrides them.
     */
    default void abort(OpiNlPaymentAdministrationDelegate delegate) {
        throw unsupported("abort");
    }

    default void abort(PaymentAdministrationDelegate delegate) {
        throw unsupported("abort");
    }

    /**
     * This method is abstract, so every implementation must supply it, unlike the terminal-less
     * aborts.
     */
    void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    private UnsupportedOperationException unsupported(String operation) {
        // getClass() gives the runtime implementing class. For example, unsupported("abort")
        // yields "abort is not offered by " followed by that class's full name.
        return new UnsupportedOperationException(operation + " is not offered by " + getClass().getName());
    }
}
