package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.opi.core.TerminalOutputDelegate;
import eu.elnerex.mapi.opi.de.payment.machine.CustomerSignatureCallback;
import eu.elnerex.mapi.opi.de.payment.machine.InputCommandCallback;

import java.util.List;

/**
 * OPI-DE payment delegate combining the core payment, error, printer and terminal output
 * callbacks. Every method here has an empty default.
 */
public interface PaymentDelegate
        extends eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate, ErrorDelegate, PrinterOutputDelegate, TerminalOutputDelegate {

    @Deprecated
    default void drawCustomerSignature(CustomerSignatureCallback customerSignatureCallback) { }

    /**
     * Callback passed to askCustomerSignature; its own default does nothing.
     */
    interface SignatureAsked {
        default void signatureAsked() {}
    }

    /**
     * Indicates to the Merchant application that a signature is needed for the current transaction.
     * @param signatureAsked callback belonging to the signature request.
     */
    default void askCustomerSignature(SignatureAsked signatureAsked) {}

    @Deprecated
    default void inputCommand(List<String> textLines, String target, int minLength, InputCommandCallback callback) {
    }
}
