/*
 * Determines the outcome of the last transaction on an ExternalTerminal; startRecovery returns
 * nothing, and Callback separates three verdicts: succeeded with its TransactionResponse, failed,
 * or unknown, the last two carrying an error response.
 */
package com.calderex.phoneposapi.transactionapi.api;

import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface MapiRecoveryWrapper {

    void startRecovery(
        TransactionRecoveryRequest request,
        ExternalTerminal externalTerminal,
        Callback callback);

    interface Callback {
        void onLastTransactionWasSuccessful(TransactionResponse response);

        void onLastTransactionResultUnknown(TransactionApiErrorResponse errorResponse);

        void onLastTransactionHasFailed(TransactionApiErrorResponse errorResponse);
    }
}
