package com.calderex.phoneposapi.transactionapi.data;

import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.TerminalErrorCodes;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * class which contains the data related to an error case in a transaction history request
 */
@Data
@Builder(builderClassName = "TransactionHistoryErrorResponseBuilder", builderMethodName = "builder", setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class TransactionHistoryErrorResponse {

    private String internalErrorCode;

    /**
     * Objects built through the builder get OTHER unless an error is set explicitly.
     */
    @Default
    private TransactionHistoryError error = TransactionHistoryError.OTHER;

    public enum TransactionHistoryError {
        OTHER,
        TERMINAL_IN_UNSUPPORTED_STATE,
        TERMINAL_CONNECTION_FAILURE
    }

    /**
     * Simple constructor that also looks for known error codes
     *
     * @param internalErrorCode the internal error identification code
     */
    public TransactionHistoryErrorResponse(String internalErrorCode) {
        this.internalErrorCode = internalErrorCode;
        this.error = TransactionHistoryError.OTHER;

        // error code 2312 is reported as a terminal connection failure
        if (internalErrorCode.equals(String.valueOf(TerminalErrorCodes.TERMINAL_CONNECTION_FAILURE))) {
            this.error = TransactionHistoryError.TERMINAL_CONNECTION_FAILURE;
        }
    }
}
