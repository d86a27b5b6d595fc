/*
 * Combines configuration and transaction-history operations with an attestation preflight taking
 * an activity context.
 */
package com.calderex.phoneposapi.serviceconnection;

import android.content.Context;

import com.calderex.phoneposapi.personalisationapi.ConfigurationApi;
import com.calderex.phoneposapi.transactionapi.TransactionApi;

public interface TerminalHelperServiceApi extends ConfigurationApi, TransactionApi.TransactionHistoryApi{

    void attestationPreflight(Context activityContext);
}
