package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * Administration callbacks of the OPI-NL services; same as TerminalDelegate.
 */
@Deprecated
public interface OpiNlPaymentAdministrationDelegate extends TerminalDelegate {
}
