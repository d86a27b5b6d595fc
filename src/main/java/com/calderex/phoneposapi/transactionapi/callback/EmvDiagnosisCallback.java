/*
 * Reports an EMV diagnosis outcome: success carries no data, while failure carries an error
 * response.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;

public interface EmvDiagnosisCallback {
    void onEmvDiagnosisSuccess();

    void onEmvDiagnosisFailure(TransactionApiErrorResponse errorResponse);
}
