/*
 * Reports a transaction history list request's outcome: the list response on success, or a history
 * error response on failure.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListResponse;

public interface TransactionHistoryListCallback {
    void onTransactionHistoryListSuccess(TransactionHistoryListResponse transactionHistoryListResponse);

    /**
     * Takes the history error type, not the general API error.
     */
    void onTransactionHistoryListFailed(TransactionHistoryErrorResponse errorResponse);
}
