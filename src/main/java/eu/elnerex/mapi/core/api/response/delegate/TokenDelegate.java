package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

/**
 * Callbacks of a token flow (token, card validation, pre-authorisation, financial advice, UID
 * read). Every method is optional.
 */
public interface TokenDelegate extends ErrorDelegate, TerminalOutputDelegate, PrinterOutputDelegate {

    default void onTokenSuccess(TokenResult result) {
    }

    default void cardUID(String cardUID) {
    }
}
