/*
 * Callback contract an NL/CH state machine drives during a flow: terminal and customer display
 * output, receipt printing, e-journal and e-receipt hand-off, and finally onResult with the flow's
 * Result. Methods that prompt for identification, signatures or cashier input receive a callback
 * object to answer with. The last four methods have empty defaults, so an implementation only
 * needs the rest.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextLine;

import java.util.List;

/**
 * What an NL/CH state machine reports to (OpiPaymentDelegate, OpiPaymentAdministrationDelegate).
 */
public interface Delegate extends ErrorDelegate {

    void showTerminalOutput(List<String> lines);

    void showTerminalOutputLines(List<TextLine> lines);

    void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest subText);

    void printJournalReceipt(PaymentReceipt paymentReceipt);

    void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt);

    /**
     * Empty default, so implementations that do not override it ignore DCC offer receipts.
     */
    default void printDccOffer(PaymentReceipt paymentReceipt) {
    }

    void storeEJournal(String eJournal);

    void askCustomerIdentification(Callback callback);

    void askCustomerSignature(Callback callback);

    void askMerchantSignature(Callback callback);

    void onResult(Result result);

    void askCashierInput(CashierInput cashierInput, InputCallback callback);

    void eReceipt(EReceiptRequest eReceiptRequest);

    void cardUID(String cardUID);

    /**
     * Empty by default; an implementation that does not override it never uses the delivery
     * callback it is given.
     */
    default void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {
    }

    /**
     * Empty default; only overriding implementations react to the menu being stopped.
     */
    default void stopMenu() {
    }

    default void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {
    }
}
