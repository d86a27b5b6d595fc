/*
 * Reports a transaction's outcome through one of three methods: success with the response,
 * failure, or an unknown result. The last two carry a TransactionApiErrorResponse.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;

public interface TransactionCallback {

    void onTransactionSuccess(TransactionResponse response);

    void onTransactionFailed(TransactionApiErrorResponse errorResponse);

    void onTransactionResultUnknown(TransactionApiErrorResponse errorResponse);
}
