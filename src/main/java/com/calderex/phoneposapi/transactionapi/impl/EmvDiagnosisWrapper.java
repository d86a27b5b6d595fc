/*
 * Runs an EMV diagnosis on an external terminal and reports the outcome to an
 * EmvDiagnosisCallback. startEmvDiagnosis passes the terminal and an anonymous TerminalDelegate to
 * a terminalOperation call of type EMV_DIAGNOSIS. The library then calls the delegate: its success
 * and error methods forward to the callback, while its two receipt methods only log.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.callback.EmvDiagnosisCallback;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;

import eu.elnerex.mapi.api.OpiDEService;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class EmvDiagnosisWrapper {

    public void startEmvDiagnosis(ExternalTerminal externalTerminal, EmvDiagnosisCallback callback) {
        // A new service object is built on each call, and the wrapper keeps no state between
        // diagnoses.
        OpiDEApi service = new OpiDEService();
        service.terminalOperation(externalTerminal, getTerminalDelegateForEmvDiagnosis(callback), TerminalOperationType.EMV_DIAGNOSIS);
    }

    private TerminalDelegate getTerminalDelegateForEmvDiagnosis(EmvDiagnosisCallback callback) {
        return new TerminalDelegate() {

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                print("printing success");
                // Success passes no data to the callback, and the administration result is neither
                // logged nor passed on.
                callback.onEmvDiagnosisSuccess();
            }

            @Override
            public void onError(Error error) {
                print("printing error " + error);
                // The error becomes an unknown-result response with null merchant and customer
                // receipts, because this delegate stores none of the receipts it is offered.
                callback.onEmvDiagnosisFailure(TransactionDataFactory.getUnknownApiResult(error, null, null));
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                print("printing customer receipt");
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                print("printing merchant receipt");
            }
        };
    }

    private void print(String data) {
        PhonePosApiLogging.log("EMV_DIAGNOSIS", "data = " + data);
    }
}
