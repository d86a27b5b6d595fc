package eu.elnerex.mapi.opi;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * Former name of the administration callbacks; use TerminalDelegate.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
