/*
 * Starts payments on an external terminal and passes at most one answer for the current payment to
 * the caller's Callback. startTransaction marks a payment as in progress, bumps a counter, builds
 * the library Payment and submits it with a PaymentDelegate that remembers the counter value and
 * the receipts it is given. Answers whose counter value is no longer current are dropped, and the
 * isTransactionInProgress flag lets only the first remaining answer through. If building or
 * submitting the payment throws, a delayed error is posted instead and null is returned.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import android.os.Handler;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.api.MApiTransactionWrapper;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionReceipt;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionReceiptFactory;
import com.calderex.phoneposapi.transactionapi.factory.TransactionResultFactory;
import com.calderex.phoneposapi.transactionapi.utils.MapiTerminalFactory;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.PaymentDelegate;
import eu.elnerex.mapi.opi.de.payment.PaymentService;

public class MApiTransactionWrapperImpl implements MApiTransactionWrapper {

    private final PaymentApi mApiPaymentService;
    /**
     * Set by each start and cleared by the first answer delivered, so a later answer for the same
     * payment finds it false and is dropped.
     */
    private boolean isTransactionInProgress;
    /**
     * Counts started payments. Answers that belong to an earlier payment are dropped.
     */
    private int currentTransaction;

    public MApiTransactionWrapperImpl() {
        mApiPaymentService = new PaymentService();
    }

    @Override
    public String startTransaction(TransactionRequest paymentDetails, ExternalTerminal externalTerminal, Callback callback) {
        isTransactionInProgress = true;
        // The delegate is created after this increment, so it captures the same number. For
        // example, a second start moves the counter from 1 to 2, and the first delegate's answers
        // stop matching.
        final int transaction = ++currentTransaction;
        try {
            Payment mApiPayment = getMApiPaymentFrom(paymentDetails);
            mApiPaymentService.payment(externalTerminal, mApiPayment, getPaymentDelegateInstance(callback));
            return mApiPayment.requestId();
        } catch (Exception e) {
            // new Handler() binds to the calling thread's Looper, so startTransaction must be
            // called on a thread that has one. The error arrives 200 ms later, after null has been
            // returned, and is skipped if another payment has started in the meantime.
            new Handler().postDelayed(() -> {
                if (transaction == currentTransaction) {
                    onPaymentFinishedWithError(callback, TransactionDataFactory.provideErrorForIncorrectPaymentData());
                }
            }, 200);
            return null;
        }
    }

    private PaymentDelegate getPaymentDelegateInstance(Callback callback) {
        return new PaymentDelegate() {

            TransactionReceipt merchantReceipt;
            TransactionReceipt customerReceipt;
            // Read once when the delegate is built, then compared with the live counter on every
            // answer.
            final int transaction = currentTransaction;

            @Override
            public void onPaymentSuccess(PaymentResult result) {
                print("object code = " + hashCode() + "printing payment success result = ");
                printObject(result);
                // The response is built before the stale check, so the conversion runs even for
                // answers that are then dropped.
                final TransactionResult transactionResult = TransactionResultFactory.transformFromPaymentResult(result);
                final TransactionResponse transactionResponse = TransactionDataFactory.convertToTransactionResponse(transactionResult, merchantReceipt, customerReceipt);
                if (transaction != currentTransaction) {
                    return;
                }
                onTransactionFinishedWithSuccess(callback, transactionResponse);
            }

            @Override
            public void onError(Error error) {
                print("object code = " + hashCode() + "printing payment error result = ");
                printObject(error);
                final TransactionApiErrorResponse response = TransactionDataFactory.convertToTransactionResponse(error, merchantReceipt, customerReceipt);
                if (transaction != currentTransaction) {
                    return;
                }
                onPaymentFinishedWithError(callback, response);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                // Receipts are only stored here, and they reach the callback only if they are
                // printed before the success or error answer.
                customerReceipt = TransactionReceiptFactory.transformFromPaymentReceipt(paymentReceipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                merchantReceipt = TransactionReceiptFactory.transformFromPaymentReceipt(paymentReceipt);
            }
        };
    }

    private void onTransactionFinishedWithSuccess(Callback callback, TransactionResponse transactionResponse) {
        if (!isTransactionInProgress) {
            print("transaction is not in progress, the response must have been already communicated to client");
            return;
        }

        isTransactionInProgress = false;
        // A success answer whose status is not SUCCESS is converted and delivered through
        // onTransactionError.
        if (TransactionStatus.SUCCESS.equals(transactionResponse.getTransactionStatus())) {
            callback.onTransactionSuccess(transactionResponse);
        } else {
            TransactionApiErrorResponse errorResponse = TransactionDataFactory.convertToTransactionError(transactionResponse);
            callback.onTransactionError(errorResponse);
        }
    }

    private void onPaymentFinishedWithError(Callback callback, TransactionApiErrorResponse errorResponse) {
        // The success path uses the same gate, so a payment whose success was already delivered
        // cannot also report an error, and the reverse holds too.
        if (!isTransactionInProgress) {
            return;
        }

        isTransactionInProgress = false;
        callback.onTransactionError(errorResponse);
    }

    private Payment getMApiPaymentFrom(TransactionRequest transactionRequest) {
        return MapiTerminalFactory.getPayment(transactionRequest);
    }

    private void printObject(Object object) {
        print(JsonUtils.toJson(object));
    }

    private void print(String data) {
        PhonePosApiLogging.log("PAYMENT_TAG", "data = " + data);
    }
}
