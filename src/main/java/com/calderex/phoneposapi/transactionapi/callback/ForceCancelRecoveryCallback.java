/*
 * Receives the TransactionRecoveryRequest once its recovery has been cancelled.
 */
package com.calderex.phoneposapi.transactionapi.callback;

import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;

public interface ForceCancelRecoveryCallback {

    void onRecoveryCanceled(TransactionRecoveryRequest transactionRecoveryRequest);
}
