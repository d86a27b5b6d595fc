/*
 * Forwards OPI domain Delegate callbacks to a client PaymentDelegate during payments. Each forward
 * is scheduled on the shared AndroidMainLoopScheduler. The goods-delivery and cashier-input
 * forwards are then handed on to the executor service, so the client call runs on an executor
 * thread. onResult reduces the OPI Result to payment success or payment failure.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Internal OPI implementation of delegates supported by the OPI terminal and ECR communication.
 */
public class OpiPaymentDelegate implements Delegate {

    /**
     * Client payment delegate that receives every forwarded call; it is fixed at construction.
     */
    private final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate;
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Used only by onDeliverGoodsOrServices and askCashierInput, each reached from inside a
     * main-loop task.
     */
    private final ExecutorService executorService;

    public OpiPaymentDelegate(final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate,
                              final ExecutorService executorService) {
        this.paymentDelegate = paymentDelegate;
        this.executorService = executorService;
    }

    @Override
    public void showTerminalOutput(final List<String> lines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showTerminalOutput(lines));
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> lines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showTerminalOutputLines(lines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest subText) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showOnCustomerDisplay(mainText, subText));
    }

    @Override
    public void onDeliverGoodsOrServices(final DeliveryBoxCallback deliveryBoxCallback) {
        // The delivery callback is passed on to an executor thread, so the main-loop task returns
        // without waiting for the client's delivery handling.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.onDeliverGoodsOrServices(deliveryBoxCallback)));
    }

    @Override
    public void printJournalReceipt(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printDccOffer(PaymentReceipt paymentReceipt) {
        // The DCC offer receipt is passed to the client unchanged, inside the scheduled task.
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printDccOffer(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournal) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.storeEJournal(eJournal));
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerIdentification(callback));
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerSignature(callback));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askMerchantSignature(callback));
    }

    @Override
    public void onResult(Result result) {
        androidMainLoopSchedulerInstance.execute(() -> {
            // A null result or a null state is dropped without any callback to the client.
            if (result != null && result.state() != null) {
                // Only the state "Success", compared ignoring case and surrounding whitespace,
                // counts as success. Every other non-null state goes to the failure branch; there
                // is no separate timeout or connection-lost handling as in the administration
                // delegate. For example, a state of "TimedOut" becomes a payment failure.
                if ("Success".equalsIgnoreCase(result.state().trim())) {
                    PaymentResult paymentResult = PaymentResult.success(new ConvertibleResultWrapper(result));
                    paymentDelegate.onPaymentSuccess(paymentResult);
                } else {
                    // A failure is reported twice: first onPaymentError with the wrapped result,
                    // then onError with PAYMENT_ERROR carrying the same PaymentResult.
                    PaymentResult paymentResult = PaymentResult.failure(new ConvertibleResultWrapper(result));
                    paymentDelegate.onPaymentError(paymentResult);
                    paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ERROR, paymentResult));
                }
            }
        });
    }

    @Override
    public void askCashierInput(CashierInput cashierInputRequest, InputCallback callback) {
        // Cashier input takes the same route as the delivery callback: scheduled on the main loop,
        // then run on the executor.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.askCashierInput(cashierInputRequest, callback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.eReceipt(eReceiptRequest));
    }

    @Override
    public void cardUID(String cardUID) {
        // The card UID string is forwarded unchanged inside the scheduled task.
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.cardUID(cardUID));
    }

}
