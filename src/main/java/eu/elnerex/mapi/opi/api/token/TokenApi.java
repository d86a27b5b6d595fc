/*
 * Declares card token operations on an ExternalTerminal, each reporting through a TokenDelegate: a
 * token from a full request or from a purpose alone, card validation, and two abort forms. In both
 * abort forms the silentAbort flag comes before the terminal.
 */
package eu.elnerex.mapi.opi.api.token;

import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Card tokens: detect a card and get its token, validate a card, abort.
 */
public interface TokenApi {

    void token(ExternalTerminal terminal, TokenRequest tokenRequest, TokenDelegate delegate);

    void token(ExternalTerminal terminal, TokenPurpose tokenPurpose, TokenDelegate delegate);

    void abort(boolean silentAbort, ExternalTerminal terminal, TokenDelegate delegate);

    void abortOnNewConnection(boolean silentAbort, ExternalTerminal terminal, TokenDelegate delegate);

    void validateCard(ExternalTerminal terminal, TokenDelegate delegate);
}
