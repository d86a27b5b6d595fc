package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

/**
 * Error callbacks. Errors are reported through both: first the bare MAPIError, then wrapped in an
 * Error that may carry the result.
 */
public interface ErrorDelegate {

    default void onError(MAPIError error) {
    }

    default void onError(Error error) {
    }
}
