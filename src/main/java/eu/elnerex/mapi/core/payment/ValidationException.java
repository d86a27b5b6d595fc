package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;

/**
 * A request was rejected before anything was sent to the terminal.
 */
public class ValidationException extends Exception {

    private final MAPIError errorCode;

    public ValidationException(MAPIError errorCode) {
        super(errorCode.description());
        this.errorCode = errorCode;
    }

    public MAPIError errorCode() {
        return errorCode;
    }
}
