/*
 * Wires one PhonePos app session together. The constructor opens a service connector for the
 * environment's application id and builds the terminal helper service API. That same service API
 * object is passed into the transaction API, which adds terminal status. Both references are final
 * and set once. getConfigurationApi returns the service API itself, and onDestroy forwards only to
 * it.
 */
package com.calderex.phoneposapi;

import android.content.Context;

import com.calderex.phoneposapi.personalisationapi.ConfigurationApi;
import com.calderex.phoneposapi.personalisationapi.data.PhonePosEnvironment;
import com.calderex.phoneposapi.serviceconnection.ServiceConnector;
import com.calderex.phoneposapi.serviceconnection.TerminalHelperServiceApi;
import com.calderex.phoneposapi.serviceconnection.TerminalHelperServiceApiImpl;
import com.calderex.phoneposapi.serviceconnection.TerminalHelperServiceConnector;
import com.calderex.phoneposapi.transactionapi.TransactionApi;

public class PhonePosInteractor implements PhonePosApi {
    private final TransactionApi transactionApi;
    private final TerminalHelperServiceApi terminalHelperServiceApi;

    public PhonePosInteractor(PhonePosEnvironment phonePosEnvironment, Context context) {
        // Sets up the service to the phonepos app

        ServiceConnector terminalHelperServiceConnector = new TerminalHelperServiceConnector(phonePosEnvironment.getApplicationId());
        // Must be built before the transaction API, because the next step hands this instance to
        // the status adapter.
        terminalHelperServiceApi = new TerminalHelperServiceApiImpl(phonePosEnvironment, terminalHelperServiceConnector, context);

        // Uses the environment's application id, not a separate argument, so the service
        // connection and transaction calls target the same app.
        transactionApi = PhonePosFactory.getTransactionApiWithPhonePosStatus(terminalHelperServiceApi, phonePosEnvironment.getApplicationId(), context);
    }

    public void onDestroy(Context context) {
        // Only the service API gets the Context; the transaction API receives no teardown call
        // here.
        terminalHelperServiceApi.onDestroy(context);
    }

    public ConfigurationApi getConfigurationApi() {
        // The service API object is returned directly, so configuration calls and the transaction
        // API's status checks go through the same instance.
        return terminalHelperServiceApi;
    }

    public TransactionApi getTransactionApi() {
        return transactionApi;
    }
}
