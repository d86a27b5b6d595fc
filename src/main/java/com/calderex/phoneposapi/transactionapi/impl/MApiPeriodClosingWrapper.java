/*
 * Runs a period closing on an external terminal and reports it to a PeriodClosingCallback.
 * closePeriod stores the callback in a field and starts the closing with a fresh TerminalDelegate,
 * which keeps the merchant receipt it is given. On success the wrapper builds a
 * PeriodClosingResult from the administration result, attaches the converted receipt and passes
 * the result on; an error becomes a TransactionApiErrorResponse. The callback and result are
 * instance fields, so each closePeriod call replaces the callback that any still-running delegate
 * will report to.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.callback.PeriodClosingCallback;
import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.factory.BaseResultFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionReceiptFactory;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class MApiPeriodClosingWrapper {

    private final TerminalApi mApiAdministrationService;

    /**
     * Set by closePeriod before the terminal call, and dereferenced on both the success and the
     * failure path.
     */
    private PeriodClosingCallback periodClosingCallback;
    private PeriodClosingResult periodClosingResult;

    public MApiPeriodClosingWrapper() {
        mApiAdministrationService = new TerminalService();
    }

    public void closePeriod(ExternalTerminal externalTerminal, PeriodClosingCallback callback) {
        periodClosingCallback = callback;
        mApiAdministrationService.periodClosing(externalTerminal, getTerminalDelegateForPeriodClosing());
    }

    private TerminalDelegate getTerminalDelegateForPeriodClosing() {
        return new TerminalDelegate() {

            // Held per delegate, so each closing sees only the receipt printed during its own run.
            // It stays null if the library reports success before printing a receipt, or without
            // printing one.
            private PaymentReceipt merchantReceipt;

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                print("printing success");
                printObject(result);
                onPeriodClosingSuccess(result, merchantReceipt);
            }

            @Override
            public void onError(Error error) {
                print("printing error");
                printObject(error);
                onPeriodClosingFinishedWithFailure(error);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                print("printing merchant receipt");
                printObject(paymentReceipt);
                merchantReceipt = paymentReceipt;
            }
        };
    }

    private void onPeriodClosingSuccess(final PaymentAdministrationResult result, final PaymentReceipt merchantReceipt) {
        periodClosingResult = BaseResultFactory.transformFromBaseResult(result);
        // When no merchant receipt was printed, the factory is handed null here.
        periodClosingResult.setMerchantReceipt(TransactionReceiptFactory.transformFromPaymentReceipt(merchantReceipt));

        onPeriodClosingFinishedWithSuccess();
    }

    private void onPeriodClosingFinishedWithSuccess() {
        periodClosingCallback.onPeriodClosedSuccessfully(periodClosingResult);
    }

    private void onPeriodClosingFinishedWithFailure(Error error) {
        // The error response is built with null receipts, even when a merchant receipt was printed
        // before the error.
        TransactionApiErrorResponse errorResponse = TransactionDataFactory.convertToTransactionResponse(error, null, null);
        periodClosingCallback.onPeriodClosedError(errorResponse);
    }

    private void printObject(Object object) {
        print(JsonUtils.toJson(object));
    }

    private void print(String data) {
        PhonePosApiLogging.log("PERIOD_CLOSING", "data = " + data);
    }
}
