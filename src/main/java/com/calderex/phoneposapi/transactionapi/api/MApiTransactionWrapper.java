/*
 * Runs a TransactionRequest on an ExternalTerminal and returns a String at once; the outcome
 * arrives through Callback as a TransactionResponse on success or an error response.
 */
package com.calderex.phoneposapi.transactionapi.api;

import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface MApiTransactionWrapper {

    String startTransaction(TransactionRequest request, ExternalTerminal externalTerminal, Callback transactionHandler);

    interface Callback {

        void onTransactionError(TransactionApiErrorResponse errorResponse);

        void onTransactionSuccess(TransactionResponse response);
    }

}
