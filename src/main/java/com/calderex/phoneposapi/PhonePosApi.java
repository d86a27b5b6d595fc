/*
 * Declares what consumers get from the library: a configuration API, a transaction API, and an
 * onDestroy hook that takes a Context.
 */
package com.calderex.phoneposapi;

import android.content.Context;

import com.calderex.phoneposapi.personalisationapi.ConfigurationApi;
import com.calderex.phoneposapi.transactionapi.TransactionApi;

/**
 * Entry point for consumers
 */

public interface PhonePosApi {
    void onDestroy(Context context);
    ConfigurationApi getConfigurationApi();
    TransactionApi getTransactionApi();
}
