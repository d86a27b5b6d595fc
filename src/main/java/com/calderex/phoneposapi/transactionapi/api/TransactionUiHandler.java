/*
 * Launches a transaction screen with a timeout in seconds, or cancels it; Callback supplies the
 * launch decision and Context.
 */
package com.calderex.phoneposapi.transactionapi.api;

import android.content.Context;

public interface TransactionUiHandler {

    void launch(long transactionRequestTimeoutInSeconds, Callback callback);

    void cancel();

    interface Callback {
        boolean shouldLaunchTransactionScreen();
        Context provideContext();
    }

}
