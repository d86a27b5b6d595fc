package eu.elnerex.mapi.core;

/**
 * Given with a cashier input request: either pass the typed input or abort the request.
 */
public interface InputCallback {

    void passInput(CashierInputCallback cashierInputCallback);

    void abort();
}
