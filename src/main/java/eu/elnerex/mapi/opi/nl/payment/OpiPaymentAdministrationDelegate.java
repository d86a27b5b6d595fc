/*
 * Forwards OPI domain Delegate callbacks to a client TerminalDelegate during payment
 * administration requests, running each forward as a task on the shared AndroidMainLoopScheduler.
 * The menu and cashier-input forwards take a second hop: they are scheduled on the main loop and
 * then handed to the executor service, so the client call runs on an executor thread. onResult
 * turns the OPI Result state into one of four outcomes: success, administration failure, timeout
 * or lost connection. The type parameters only type the success and failure
 * PaymentAdministrationResult values passed to the client.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import org.apache.commons.lang3.ObjectUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Internal OPI implementation of delegates administration supported by the OPI terminal and ECR communication.
 */
public class OpiPaymentAdministrationDelegate<T, F> implements Delegate {

    /**
     * Client delegate that receives every forwarded call; it is fixed at construction.
     */
    private final TerminalDelegate paymentAdministrationDelegate;
    /**
     * Scheduler instance fetched once per delegate, and used for every forward in this class.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Used only by showTerminalOutputMenu and askCashierInput, which reach it from inside a
     * main-loop task.
     */
    private final ExecutorService executorService;

    public OpiPaymentAdministrationDelegate(final TerminalDelegate paymentAdministrationDelegate,
                                            final ExecutorService executorService) {
        this.paymentAdministrationDelegate = paymentAdministrationDelegate;
        this.executorService = executorService;
    }

    @Override
    public void showTerminalOutput(final List<String> lines) {
        // The list is passed to the client as received, inside the scheduled task.
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showTerminalOutput(lines));
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> lines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showTerminalOutputLines(lines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest subText) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showOnCustomerDisplay(mainText, subText));
    }

    @Override
    public void printJournalReceipt(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournal) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.storeEJournal(eJournal));
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askCustomerIdentification(callback));
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askCustomerSignature(callback));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askMerchantSignature(callback));
    }

    @Override
    public void onResult(Result result) {
        // All of the state mapping runs inside the scheduled task. A null result or a null state
        // produces no callback at all.
        androidMainLoopSchedulerInstance.execute(() -> {
            if (result != null && result.state() != null) {
                // States are compared with the ResultState constants' string forms, ignoring case
                // and surrounding whitespace.
                if (ResultState.SUCCESS.toString().equalsIgnoreCase(result.state().trim())) {
                    // When the result carries a last payment result, success wraps that nested
                    // result in a PaymentResult. Otherwise the whole Result is wrapped directly.
                    if (result.lastPaymentResult() != null) {
                        PaymentAdministrationResult<T> administrationResult = PaymentAdministrationResult.success(PaymentResult.success(new ConvertibleResultWrapper(result.lastPaymentResult())));
                        paymentAdministrationDelegate.onPaymentAdministrationSuccess(administrationResult);
                    } else {
                        PaymentAdministrationResult<T> administrationResult = PaymentAdministrationResult.success(new ConvertibleResultWrapper(result));
                        paymentAdministrationDelegate.onPaymentAdministrationSuccess(administrationResult);
                    }

                } else if (ResultState.FAILURE.toString().equalsIgnoreCase(result.state().trim()) ||
                        ResultState.TERMINAL_ALREADY_ACTIVATED.toString().equalsIgnoreCase(result.state().trim()) ||
                        ResultState.PRINT_LAST_TICKET.toString().equalsIgnoreCase(result.state().trim()) ||
                        ResultState.VALIDATION_ERROR.toString().equalsIgnoreCase(result.state().trim()) ||
                        ResultState.ABORTED.toString().equalsIgnoreCase(result.state().trim())) {
                    // All five of these states take the failure path. The client first gets
                    // onPaymentAdministrationError, then onError carrying the same result. That
                    // Error uses the result's own error when ObjectUtils finds it non-empty; when
                    // it is null or empty, PAYMENT_ADMINISTRATION_ERROR is used instead.
                    PaymentAdministrationResult<F> administrationResult = PaymentAdministrationResult.failure(new ConvertibleResultWrapper(result));
                    paymentAdministrationDelegate.onPaymentAdministrationError(administrationResult);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(ObjectUtils.isNotEmpty(result.error()) ? result.error() : MAPIError.PAYMENT_ADMINISTRATION_ERROR,
                            administrationResult));

                } else if (ResultState.TIMED_OUT.toString().equalsIgnoreCase(result.state().trim())) {

                    // A timeout is reported twice, first as the bare MAPIError and then wrapped in
                    // an Error. Neither call carries the result.
                    paymentAdministrationDelegate.onError(MAPIError.RESPONSE_TIMEOUT);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.RESPONSE_TIMEOUT));

                } else {

                    // Any state not matched above, such as an unknown string, is treated as a lost
                    // connection and reported in both forms, like the timeout.
                    paymentAdministrationDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                }
            }
        });
    }

    @Override
    public void stopMenu() {
        androidMainLoopSchedulerInstance.execute(paymentAdministrationDelegate::stopMenu);
    }

    @Override
    public void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {
        // The menu callback leaves the main loop for an executor thread, so the scheduled task
        // returns at once instead of running the client's menu handling itself.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentAdministrationDelegate.showTerminalOutputMenu(callback, menu)));
    }

    @Override
    public void askCashierInput(CashierInput cashierInput, InputCallback callback) {
        // Cashier input takes the same two-hop route as the menu: main loop first, then the
        // executor.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentAdministrationDelegate.askCashierInput(cashierInput, callback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.eReceipt(eReceiptRequest));
    }

    @Override
    public void cardUID(String cardUID) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.cardUID(cardUID));
    }
}
