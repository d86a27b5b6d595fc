package com.calderex.phoneposapi.transactionapi;

import android.content.Context;

import com.calderex.phoneposapi.transactionapi.callback.EmvDiagnosisCallback;
import com.calderex.phoneposapi.transactionapi.callback.ForceCancelRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.callback.PeriodClosingCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryListCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryReportCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.data.TransactionBlockBypassMode;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionLanguage;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;

/**
 * The client-facing transaction entry point. attestationPreflight is declared here and on
 * TerminalHelperServiceApi with the same signature, so a class implementing both provides a single
 * method. Every operation reports its result through the callback passed in rather than a return
 * value. The exceptions are updateLanguage, which returns whether the change was applied, and
 * provideAdministrationApi. cancelMandatoryRecovery is the way out when a recovery cannot finish
 * through the normal recovery callback. It needs the request returned by
 * TransactionAdministrationApi.getLastTransactionRequest.
 */
public interface TransactionApi {

    /**
     * Method call is necessary to initiate an operation to attest that this
     * application is untampered.
     *
     * @param applicationContext Application context to perform operation on
     */
    void attestationPreflight(Context applicationContext);

    /**
     * Starts a card reader transaction; result {@link TransactionCallback TransactionResponse} received through callback
     *
     * @param request             request payload to launch a transaction
     * @param callback            callback for receiving a response
     * @param applicationContext  of calling activity
     */
    void startTransaction(TransactionRequest request,
                          TransactionCallback callback,
                          Context applicationContext);

    /**
     * Starts a card reader transaction; result {@link TransactionCallback TransactionResponse} received through callback
     *
     * @param request             request payload to launch a transaction
     * @param callback            callback for receiving a response
     * @param applicationContext  of calling activity
     * @param bypassMode          transaction block bypass mode
     */
    void startTransaction(TransactionRequest request,
                          TransactionCallback callback,
                          Context applicationContext,
                          TransactionBlockBypassMode bypassMode);

    /**
     * Begins sales transaction recovery process; result {@link TransactionRecoveryCallback TransactionRecoveryCallback} received through callback
     *
     * @param request            request payload to launch a transaction
     * @param callback           callback for receiving a response
     * @param applicationContext of calling activity
     */
    void startTransactionRecovery(TransactionRecoveryRequest request,
                                  TransactionRecoveryCallback callback,
                                  Context applicationContext);

    /**
     * Method to update the transactionLanguage of the ui element from the library
     *
     * @return true, if updateLanguage could be applied, false otherwise
     */
    boolean updateLanguage(TransactionLanguage transactionLanguage);

    /**
     * Terminal Administration Api, for start and close periode management
     *
     * @see TransactionAdministrationApi
     * @return Terminal Administration Api
     */
    TransactionAdministrationApi provideAdministrationApi();

    /**
     * Used to cancel a transaction recovery that is stuck and must be cancelled outside of the
     * normal transaction recovery callback flow. Use with caution!
     * @param request Request containing information about last transaction to cancel recovery for
     * @param callback callback returned when recovery cancellation has been attempted. Can be null
     * @param applicationContext application context tied to initiation of this request
     */
    void cancelMandatoryRecovery(TransactionRecoveryRequest request, ForceCancelRecoveryCallback callback, Context applicationContext);

    /**
     * Transaction history queries. It is reachable through
     * TransactionAdministrationApi.provideTransactionHistoryApi, and TerminalHelperServiceApi also
     * extends it. Changing a signature here therefore affects both the client-facing API and the
     * service-facing API. The per-terminal and per-merchant list queries share
     * TransactionHistoryListRequest and TransactionHistoryListCallback and differ only in scope.
     * The report query uses its own request and callback types.
     */
    interface TransactionHistoryApi {

        /**
         * For retrieving a list of previous transactions.
         *
         * @param request             payload for specifying how, when and what details to retrieve
         * @param callback            callback for receiving a response or an error
         * @param applicationContext  context for handling operation to retrieve this information
         */
        void getTransactionsPerTerminal(TransactionHistoryListRequest request,
                                        TransactionHistoryListCallback callback,
                                        Context applicationContext);

        /**
         * For retrieving a list of previous transactions for all terminals belonging to a single merchant.
         *
         * @param request             payload for specifying how, when and what details to retrieve
         * @param callback            callback for receiving a response or an error
         * @param applicationContext  context for handling operation to retrieve this information
         */
        void getTransactionsPerMerchant(TransactionHistoryListRequest request,
                                        TransactionHistoryListCallback callback,
                                        Context applicationContext);

        /**
         * For retrieving a summary of previous transactions.
         *
         * @param request             payload for specifying how, when and what details to retrieve
         * @param callback            callback for receiving a response or an error
         * @param applicationContext  context for handling operation to retrieve this information
         */
        void getReportPerTerminal(TransactionHistoryReportRequest request,
                                  TransactionHistoryReportCallback callback,
                                  Context applicationContext);
    }


    /**
     * Terminal administration, obtained from TransactionApi.provideAdministrationApi. EMV
     * diagnosis and period closing answer asynchronously through their callbacks.
     * isRecoveryRequiredForLastTransaction and getLastTransactionRequest answer synchronously.
     * Together they give a caller what it needs to check for a pending mandatory recovery and
     * build the request for TransactionApi.cancelMandatoryRecovery.
     */
    interface TransactionAdministrationApi {

        /**
         * Performs emv diagnosis of phonepos terminal; return through callback
         *
         * @param callback callback for receiving a response or an error
         * @param applicationContext of calling activity
         */
        void startEmvDiagnosis(EmvDiagnosisCallback callback, Context applicationContext);

        /**
         * To close invoicing period; return through callback
         *
         * @param callback callback for receiving a response or an error
         * @param applicationContext of calling activity
         */
        void closePeriod(PeriodClosingCallback callback, Context applicationContext);

        /**
         * For retrieving the interface through which other methods related to transaction history
         * can be obtained.
         * @return TransactionHistory Api
         */
        TransactionHistoryApi provideTransactionHistoryApi();

        /**
         * This method can be used to check whether a mandatory recovery is required
         * for this phonepos SDK instance.
         *
         * @return true, if a mandatory recovery is required
         */
        boolean isRecoveryRequiredForLastTransaction();

        /**
         * This method can be used to obtain a transaction recovery request containing the last
         * transaction that was started.
         * <br><br>
         * This transaction recovery request is needed in order to cancel a  mandatory recovery.
         * @see TransactionApi#cancelMandatoryRecovery(TransactionRecoveryRequest, ForceCancelRecoveryCallback, Context)
         *
         * @return TransactionRecoveryRequest with information about last transaction.
         */
        TransactionRecoveryRequest getLastTransactionRequest();
    }
}
