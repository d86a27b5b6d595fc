package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Payments on a card terminal, common to every OPI variant.
 */
public interface PaymentApi {

    /**
     * Starts the payment (sale, refund, reversal, ... by Payment.type()) and reports through the
     * delegate; returns at once.
     */
    void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate);

    /**
     * Aborts the running payment of the terminal.
     */
    void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate);
}
