/*
 * Fans each error out to a fixed list of delegates, calling them in the order they were passed to
 * the constructor; both kinds of error, a library MAPIError or an Error from a terminal response,
 * take the same path.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

import java.util.List;

/**
 * Forwards every error to each of the given delegates, in order.
 */
public class ErrorDelegateMulticaster implements ErrorDelegate {

    private final List<ErrorDelegate> delegates;

    public ErrorDelegateMulticaster(ErrorDelegate... delegates) {
        // List.of throws NullPointerException for a null array or a null element, so every stored
        // delegate is non-null, and the list cannot be changed afterwards.
        this.delegates = List.of(delegates);
    }

    @Override
    public void onError(MAPIError error) {
        // An exception thrown by one delegate ends the loop, so the delegates after it do not see
        // that error.
        for (ErrorDelegate delegate : delegates) {
            delegate.onError(error);
        }
    }

    @Override
    public void onError(Error error) {
        for (ErrorDelegate delegate : delegates) {
            delegate.onError(error);
        }
    }
}
