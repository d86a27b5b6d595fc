/*
 * Callbacks for a card reader status request, each with an empty default. There are two onError
 * overloads, one taking an Error and one taking a MAPIError.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

/**
 * Outcome of a card reader status request.
 */
public interface CardReaderStatusDelegate {

    default void onSuccess(CardReaderResult result) {
    }

    default void onFailure(CardReaderResult result) {
    }

    default void onError(Error error) {
    }

    /**
     * Because the overloads take unrelated types, a call with a literal null is ambiguous and
     * needs a cast.
     */
    default void onError(MAPIError error) {
    }
}
