/*
 * Callback set that the administration operations of TerminalApi report to. It adds the
 * administration outcome, answers to terminal questions, menu handling and the card UID to the
 * shared error, output, printer and signature delegates. A delegate overrides the methods it cares
 * about and keeps the defaults for the rest.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

import java.util.List;

/**
 * Callbacks of an administration request. Every method is optional; the defaults of the
 * questions the terminal asks answer so that the flow goes on (proceed, or abort an input the
 * application does not handle).
 */
public interface TerminalDelegate extends ErrorDelegate, TerminalOutputDelegate, PrinterOutputDelegate, SignatureDelegate {

    /**
     * Both outcome methods are empty by default; a delegate that does not override them drops the
     * result.
     */
    default void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
    }

    default void onPaymentAdministrationError(PaymentAdministrationResult result) {
    }

    /**
     * Each question is answered through its callback; these defaults answer with proceed so the
     * terminal gets a reply without the application.
     */
    default void askCustomerIdentification(Callback callback) {
        callback.proceed();
    }

    default void askCustomerSignature(Callback callback) {
        callback.proceed();
    }

    default void askMerchantSignature(Callback callback) {
        callback.proceed();
    }

    /**
     * Overrides the SignatureDelegate method by calling signatureAsked() on the given object, the
     * same default PaymentDelegate uses.
     */
    @Override
    default void askCustomerSignature(SignatureAsked signatureAsked) {
        signatureAsked.signatureAsked();
    }

    /**
     * abort() is the default answer, so an unhandled cashier input is cancelled rather than
     * filled.
     */
    default void askCashierInput(CashierInput cashierInput, InputCallback callback) {
        callback.abort();
    }

    default void inputCommand(List<String> lines, String command, int length, InputCommandCallback callback) {
        callback.abort();
    }

    /**
     * Default menu answer: passes the menu straight back through execute with the flags false and
     * true, without showing it to anyone.
     */
    default void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {
        callback.execute(menu, false, true);
    }

    default void stopMenu() {
    }

    default void cardUID(String cardUID) {
    }
}
