/*
 * Routes each common administration operation to an implementation chosen per terminal: every
 * public method calls serviceFor with the terminal and forwards its own arguments unchanged, and
 * the chosen service reports through the delegate. The class keeps no state, so the choice is made
 * again on every call. serviceFor returns only a TerminalApi, so the OPI-DE-only operations of
 * OpiDEApi cannot be reached through this class.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

/**
 * Entry point for terminal administration whatever the terminal's OPI variant: each operation goes
 * to the administration service of the terminal's type.
 */
public class TerminalService implements TerminalApi {

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).status(terminal, delegate);
    }

    @Override
    public void getStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).getStatus(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).startup(terminal, delegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).retrieveLastTicket(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).reprintLastTicket(terminal, delegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).repeatLastMessage(terminal, delegate);
    }

    /**
     * The payment request id is passed through as given; this class applies no check to it.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        serviceFor(terminal).recoverPayment(terminal, paymentRequestId, delegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).periodClosing(terminal, delegate);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).transactionOverview(terminal, delegate);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).reconciliationWithClosure(terminal, delegate);
    }

    @Override
    public void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).activateTerminal(terminal, delegate);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceFor(terminal).initialisation(terminal, delegate);
    }

    /**
     * The administration service of the terminal's OPI variant.
     */
    protected TerminalApi serviceFor(ExternalTerminal terminal) {
        // Three variants map to each service; for example ATTENDED_OPI_NL and UNATTENDED_OPI_NL
        // both reach the NL service. A null terminalType makes the switch throw
        // NullPointerException before any service is chosen.
        switch (terminal.terminalType()) {
            case OPI_DE:
            case ATTENDED_OPI_DE:
            case UNATTENDED_OPI_DE:
                // The OPI-DE service is the imported class of this name; the NL and CH services
                // below share its simple name, which is why they are written fully qualified.
                return PaymentAdministrationService.instance();
            case OPI_NL:
            case ATTENDED_OPI_NL:
            case UNATTENDED_OPI_NL:
                return eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService.instance();
            case OPI_CH:
            case ATTENDED_OPI_CH:
            case UNATTENDED_OPI_CH:
                return eu.elnerex.mapi.opi.ch.PaymentAdministrationService.instance();
            // Any other type fails here, before the delegate is called, so the caller gets an
            // exception instead of a delegate callback.
            default:
                throw new UnsupportedOperationException("No administration service for terminal type " + terminal.terminalType());
        }
    }
}
