package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Administration of a card terminal. Each OPI variant offers a different part of it; an operation
 * a variant does not offer throws UnsupportedOperationException.
 */
public interface TerminalApi {

    default void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("status");
    }

    default void getStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("getStatus");
    }

    default void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("startup");
    }

    default void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("retrieveLastTicket");
    }

    default void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("reprintLastTicket");
    }

    default void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("repeatLastMessage");
    }

    /**
     * Finds out how the payment with the given request id ended (repeat last message, then the
     * last ticket) and reports it as a PaymentAdministrationResult holding its PaymentResult.
     */
    default void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        throw unsupported("recoverPayment");
    }

    default void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("periodClosing");
    }

    default void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("transactionOverview");
    }

    default void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("reconciliationWithClosure");
    }

    default void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("activateTerminal");
    }

    default void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        throw unsupported("initialisation");
    }

    private UnsupportedOperationException unsupported(String operation) {
        return new UnsupportedOperationException(operation + " is not offered by " + getClass().getName());
    }
}
