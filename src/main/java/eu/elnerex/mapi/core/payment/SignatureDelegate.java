package eu.elnerex.mapi.core.payment;

/**
 * Signature capture during a payment: the POS is asked to draw the customer's signature and, once
 * it is on the receipt, to have it confirmed.
 */
public interface SignatureDelegate {

    /**
     * Called back when the customer's signature has been asked for.
     */
    interface SignatureAsked {
        void signatureAsked();
    }

    /**
     * Receives the drawn signature (image bytes).
     */
    @FunctionalInterface
    interface SignatureDrawn {
        void signature(byte[] signature);
    }

    default void askCustomerSignature(SignatureAsked signatureAsked) {
    }

    default void drawCustomerSignature(SignatureDrawn signatureDrawn) {
    }
}
