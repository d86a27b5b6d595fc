/*
 * Reports a transaction history report request's outcome: the report response on success, or a
 * history error response on failure.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportResponse;

public interface TransactionHistoryReportCallback {
    void onTransactionHistoryReportSuccess(TransactionHistoryReportResponse transactionHistoryReportResponse);

    void onTransactionHistoryReportFailed(TransactionHistoryErrorResponse errorResponse);
}
