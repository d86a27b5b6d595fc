/*
 * Recovers the outcome of an earlier payment from an external terminal by its payment request id,
 * and reports it through one of three callback methods: successful, failed or unknown.
 * startRecovery checks the request and calls recoverPayment with a fresh TerminalDelegate, which
 * keeps the merchant and customer receipts it is handed. An administration success is mapped to a
 * TransactionResult and split by answer code. An error is either treated as a known result via
 * isRecoveryResultKnown or reported as unknown. finalisePayment reports success only when the
 * status is SUCCESS and both receipts have text lines.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.api.MapiRecoveryWrapper;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionReceipt;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionReceiptFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionResultFactory;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class MApiRecoveryWrapperImpl implements MapiRecoveryWrapper {

    /**
     * These answer codes mark the recovered payment as interrupted. Either one sends the result
     * through getRecoverErrorForInterrupted to onLastTransactionHasFailed, instead of through
     * finalisePayment.
     */
    private static final String ANSWER_CODE_NOT_FINISHED_PAYMENT = "999";
    private static final String ANSWER_CODE_ABORTED_PAYMENT = "505";

    private final TerminalApi mApiAdministrationService;

    public MApiRecoveryWrapperImpl() {
        mApiAdministrationService = new TerminalService();
    }

    @Override
    public void startRecovery(TransactionRecoveryRequest transactionRecoveryRequest, ExternalTerminal externalTerminal, Callback callback) {
        startRecoverPayment(transactionRecoveryRequest, externalTerminal, callback);
    }

    private void startRecoverPayment(TransactionRecoveryRequest transactionRecoveryRequest, ExternalTerminal externalTerminal, Callback callback) {
        // A null request never reaches the terminal, and the caller gets an unknown result with no
        // error and no receipts.
        if (transactionRecoveryRequest == null) {
            print("recovery rejected as the request is null, please make sure to provide valid request");
            onUnknownResultReceived(callback, null, null, null);
            return;
        }

        mApiAdministrationService.recoverPayment(externalTerminal, transactionRecoveryRequest.getPaymentRequestId(),
                getTerminalDelegateForRecoverPayment(callback));
    }

    private TerminalDelegate getTerminalDelegateForRecoverPayment(Callback callback) {
        return new TerminalDelegate() {

            // Filled by the print methods below and passed as they are to whichever outcome fires,
            // so they are null when the library printed nothing first.
            private TransactionReceipt merchantReceipt;
            private TransactionReceipt customerReceipt;

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                print("on administration success");
                printObject(result);
                // The instanceof test is also false for null, so any result that is not a
                // PaymentResult is reported as unknown, with the receipts gathered so far.
                if (!(result.result() instanceof PaymentResult) || result.result() == null) {
                    print("administration success with null result");
                    onUnknownResultReceived(callback, null, merchantReceipt, customerReceipt);
                } else {
                    final TransactionResult transactionResult = TransactionResultFactory.transformFromPaymentResult((PaymentResult) result.result());
                    // For example, an answer code of "505" goes to onTransactionWasInterrupted and
                    // so to onLastTransactionHasFailed, while any code other than these two goes
                    // through finalisePayment.
                    if (ANSWER_CODE_NOT_FINISHED_PAYMENT.equals(transactionResult.getAnswerCode())
                            || ANSWER_CODE_ABORTED_PAYMENT.equals(transactionResult.getAnswerCode())) {
                        onTransactionWasInterrupted(callback, transactionResult, merchantReceipt, customerReceipt);
                    } else {
                        finalisePayment(callback, transactionResult, merchantReceipt, customerReceipt);
                    }
                }
            }

            @Override
            public void onError(Error error) {
                print("last message error");
                printObject(error);
                // A known result means the error still carries an outcome. The factory turns it
                // into a TransactionResult, which is finalised like a normal answer, so it can
                // still end as success, failure or unknown.
                if (isRecoveryResultKnown(error)) {
                    printObject("recovery result is known and is = " + error.mapiError());
                    final TransactionResult transactionResult = TransactionDataFactory.tryToCastErrorResultToTransactionResultAndTransform(error);
                    finalisePayment(callback, transactionResult, merchantReceipt, customerReceipt);
                } else {
                    onUnknownResultReceived(callback, error, merchantReceipt, customerReceipt);
                }
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                print("printing receipt for customer");
                printObject(paymentReceipt);
                customerReceipt = TransactionReceiptFactory.transformFromPaymentReceipt(paymentReceipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                print("printing receipt for merchant");
                printObject(paymentReceipt);
                merchantReceipt = TransactionReceiptFactory.transformFromPaymentReceipt(paymentReceipt);
            }
        };
    }

    private void onUnknownResultReceived(Callback callback, Error error, TransactionReceipt merchantReceipt, TransactionReceipt customerReceipt) {
        // Builds the unknown response from the error, which may be null, and the receipts gathered
        // so far.
        callback.onLastTransactionResultUnknown(TransactionDataFactory.getUnknownApiResult(error, merchantReceipt, customerReceipt));
    }

    private void onTransactionWasInterrupted(Callback callback, TransactionResult transactionResult, TransactionReceipt merchantReceipt, TransactionReceipt customerReceipt) {
        TransactionApiErrorResponse error = TransactionDataFactory.getRecoverErrorForInterrupted(transactionResult, merchantReceipt, customerReceipt);
        print("on transaction was interrupted, with status = " + error.getTransactionStatus());
        callback.onLastTransactionHasFailed(error);
    }

    private void finalisePayment(Callback callback, TransactionResult transactionResult, TransactionReceipt merchantReceipt, TransactionReceipt customerReceipt) {
        TransactionResponse transactionResponse = TransactionDataFactory.convertToTransactionResponse(transactionResult, merchantReceipt, customerReceipt);
        print("finalizing payment ");
        // When a result exists, its answer code is copied onto the status object, so the status
        // reported to the callback carries that code.
        if (transactionResponse.getTransactionResult() != null) {
            transactionResponse.getTransactionStatus().setAnswerCode(transactionResponse.getTransactionResult().getAnswerCode());
        }
        if (TransactionStatus.SUCCESS.equals(transactionResponse.getTransactionStatus())) {
            // A SUCCESS status alone is not enough: a missing or empty customer or merchant
            // receipt downgrades the outcome to an unknown result, with the receipts still
            // attached.
            if (isIncorrectReceipt(customerReceipt) || isIncorrectReceipt(merchantReceipt)) {
                print("should return unknown result");
                callback.onLastTransactionResultUnknown(TransactionDataFactory.getUnknownApiResult(null, merchantReceipt, customerReceipt));
            } else {
                print("should return success");
                callback.onLastTransactionWasSuccessful(transactionResponse);
            }
        } else {
            // Every non-SUCCESS status is reported as a failure, converted from the full response.
            TransactionApiErrorResponse error = TransactionDataFactory.convertToTransactionError(transactionResponse);
            print("should return failure, status = " + error.getTransactionStatus());
            callback.onLastTransactionHasFailed(error);
        }
    }

    private boolean isIncorrectReceipt(TransactionReceipt receipt) {
        // A receipt counts as incorrect when it is null, when its text lines are null, or when it
        // has no lines at all.
        return receipt == null || receipt.getPlainTextLines() == null || receipt.getPlainTextLines().isEmpty();
    }

    private boolean isRecoveryResultKnown(Error error) {
        // Java binds && before ||, so this reads: the error is present, it is not
        // REPEAT_LAST_PAYMENT_FAILED, and either it has a non-null result in state FAILURE,
        // TIMED_OUT or ABORTED, or it is REQUEST_ID_NOT_EQUAL. For example, REQUEST_ID_NOT_EQUAL
        // with a null result is known, while REPEAT_LAST_PAYMENT_FAILED is unknown whatever its
        // state.
        return error != null && !MAPIError.REPEAT_LAST_PAYMENT_FAILED.equals(error.mapiError()) && (error.result() != null
                && (ResultState.FAILURE.equals(error.result().resultState()) || ResultState.TIMED_OUT.equals(error.result().resultState())
                || ResultState.ABORTED.equals(error.result().resultState())) || MAPIError.REQUEST_ID_NOT_EQUAL.equals(error.mapiError()));
    }

    private void printObject(Object object) {
        print(JsonUtils.toJson(object));
    }

    private void print(String data) {
        PhonePosApiLogging.log("RECOVERY_TAG", "data = " + data);
    }
}
