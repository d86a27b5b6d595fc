package eu.elnerex.mapi.opi.de.payment.machine;

/**
 * Former callback receiving the drawn customer signature.
 */
@Deprecated
@FunctionalInterface
public interface CustomerSignatureCallback {

    void signature(byte[] signature);
}
