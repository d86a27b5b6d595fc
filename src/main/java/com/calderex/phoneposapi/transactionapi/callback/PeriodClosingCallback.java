/*
 * Reports the outcome of closing a period: a result object on success, or an error response on
 * failure.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;

public interface PeriodClosingCallback {
    void onPeriodClosedSuccessfully(PeriodClosingResult periodClosingResult);

    void onPeriodClosedError(TransactionApiErrorResponse errorResponse);
}
