/*
 * Callbacks for a card read. Every method has an empty default, so an implementer overrides only
 * the outcomes it handles.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.requests.ResultState;

/**
 * Outcome of a card read.
 */
public interface CardReadDelegate {

    default void onSuccess(CardReadResult result) {
    }

    default void onFailure(ResultState result) {
    }

    default void onError(Error error) {
    }

    /**
     * Reports a card UID on its own, separately from onSuccess.
     */
    default void cardUID(String cardUID) {
    }
}
