package eu.elnerex.mapi.opi.core.token;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;

/**
 * Token callbacks that also receive the OPI token result, on success and on failure.
 */
@Deprecated
public interface TokenServiceDelegate extends TokenDelegate {

    default void onTokenSuccess(TokenResult result) {
    }

    default void onTokenError(TokenResult result) {
    }
}
