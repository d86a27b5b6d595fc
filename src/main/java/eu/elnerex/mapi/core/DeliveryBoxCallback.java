package eu.elnerex.mapi.core;

/**
 * Answer of the application after it was asked to deliver goods or services; false makes the
 * terminal treat the delivery as failed.
 */
@FunctionalInterface
public interface DeliveryBoxCallback {

    void proceed(boolean successfulDelivery);
}
