package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

import java.util.List;

/**
 * Callbacks of a payment. Every method is optional; the defaults of the questions the terminal
 * asks answer so that the payment goes on (goods delivered, proceed, abort an input the
 * application does not handle). A signature the application does not draw ends the payment with
 * CUSTOMER_SIGNATURE_NOT_PROVIDED.
 */
public interface PaymentDelegate extends ErrorDelegate, TerminalOutputDelegate, PrinterOutputDelegate, SignatureDelegate {

    default void onPaymentSuccess(PaymentResult result) {
    }

    default void onPaymentError(PaymentResult result) {
    }

    default void onDeliverGoodsOrServices(DeliveryBoxCallback callback) {
        callback.proceed(true);
    }

    default void askCustomerIdentification(Callback callback) {
        callback.proceed();
    }

    default void askCustomerSignature(Callback callback) {
        callback.proceed();
    }

    default void askMerchantSignature(Callback callback) {
        callback.proceed();
    }

    @Override
    default void askCustomerSignature(SignatureAsked signatureAsked) {
        signatureAsked.signatureAsked();
    }

    default void askCashierInput(CashierInput cashierInput, InputCallback callback) {
        callback.abort();
    }

    default void inputCommand(List<String> lines, String command, int length, InputCommandCallback callback) {
        callback.abort();
    }

    default void cardUID(String cardUID) {
    }
}
