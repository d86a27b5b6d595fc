/*
 * Immutable holder for a terminal error code, an update-reminder flag and an InternalError
 * category that is derived from the code once, at construction. The two-argument constructor does
 * the mapping, and the one-argument form delegates to it with updateReminder set to false. Callers
 * read the raw code, the flag and the mapped category through getters.
 */
package com.calderex.phoneposapi.personalisationapi.constants;

import androidx.annotation.NonNull;

import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.TerminalErrorCodes;

public class TerminalErrorMessage {

    public enum InternalError {
        BATTERY_LOW, INIT_FAILED, SESSION_EXPIRED, TERMINAL_CONNECTION_FAILURE, UNKNOWN, NONE
    }

    private final boolean updateReminder;
    private final int errorCode;
    private final InternalError internalError;

    /**
     * Status code is the four digit error code in case of a failure
     */
    public int getErrorCode() {
        return errorCode;
    }

    public boolean isUpdateReminder() {
        return updateReminder;
    }


    public TerminalErrorMessage(int errorCode) {
        this(errorCode, false);
    }

    public TerminalErrorMessage(int errorCode, boolean updateReminder) {
        this.updateReminder = updateReminder;
        this.errorCode = errorCode;
        // Each known TerminalErrorCodes constant maps to its own category, and any other value
        // falls to UNKNOWN, so internalError is never null.
        switch (errorCode) {
            case TerminalErrorCodes.NONE:
                internalError = InternalError.NONE;
                break;
            case TerminalErrorCodes.TERMINAL_LOW_BATTERY:
                internalError = InternalError.BATTERY_LOW;
                break;
            case TerminalErrorCodes.TERMINAL_INIT_FAILED:
                internalError = InternalError.INIT_FAILED;
                break;
            case TerminalErrorCodes.TERMINAL_CONNECTION_FAILURE:
                internalError = InternalError.TERMINAL_CONNECTION_FAILURE;
                break;
            case TerminalErrorCodes.TERMINAL_SESSION_EXPIRED:
                internalError = InternalError.SESSION_EXPIRED;
                break;
            default:
                internalError = InternalError.UNKNOWN;
                break;
        }
    }

    public InternalError getReason() {
        return internalError;
    }

    @NonNull
    @Override
    public String toString() {
        // super.toString() prefixes the class name and identity hash, so two messages with equal
        // fields still print differently.
        return super.toString() +
                ", errorCode = " + errorCode +
                ", internalError = " + internalError +
                ", update reminder received = " + updateReminder;
    }
}
