/*
 * Pairs a fixed MAPIError with an optional Result that can be attached later; mapiError is final,
 * result is mutable.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;

/**
 * An error reported to the caller, with the result of the request when one exists.
 */
public class Error {

    private final MAPIError mapiError;
    private Result result;

    /**
     * Short form for errors with no result yet; result() returns null until result(Result) sets
     * it.
     */
    public Error(MAPIError mapiError) {
        this(mapiError, null);
    }

    public Error(MAPIError mapiError, Result result) {
        this.mapiError = mapiError;
        this.result = result;
    }

    public MAPIError mapiError() {
        return mapiError;
    }

    public Result result() {
        return result;
    }

    /**
     * Fluent setter that replaces the result and returns this same instance for chaining, so every
     * holder of the object sees the change.
     */
    public Error result(Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return "Error{mapiError=" + mapiError + ", result=" + result + '}';
    }
}
