/*
 * Receives the outcome of checking the last transaction: it succeeded with a response, it failed,
 * or it is still unknown; the last two come with an error response.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;

public interface TransactionRecoveryCallback {

    void onLastTransactionSucceeded(TransactionResponse response);

    void onLastTransactionFailed(TransactionApiErrorResponse errorResponse);

    void onRecoveryResultUnknown(TransactionApiErrorResponse errorResponse);
}
