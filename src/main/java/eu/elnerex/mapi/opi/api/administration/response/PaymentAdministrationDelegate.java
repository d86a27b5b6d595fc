package eu.elnerex.mapi.opi.api.administration.response;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * Administration callbacks under their OPI API name; same as TerminalDelegate.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
