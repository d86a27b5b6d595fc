/*
 * Declares administration operations on an ExternalTerminal, each taking one of two deprecated
 * delegate types that both extend TerminalDelegate. status and reprintLastTicket are overloaded
 * for both types; the other operations accept only one of them. A value typed only as
 * TerminalDelegate matches none of these methods, so callers must pass one of the two subtypes.
 */
package eu.elnerex.mapi.opi.api.administration;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;

/**
 * Administration operations under their former delegate types.
 */
@Deprecated
public interface OpiAdministrationApi {

    void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    /**
     * An argument implementing both delegate types makes calls to status and reprintLastTicket
     * ambiguous until it is cast to one of them.
     */
    void status(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void repeatLastMessage(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void repeatLastPaymentResult(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void reprintLastTicket(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void reprintLastTicket(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void startup(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void reconciliationWithClosure(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);
}
