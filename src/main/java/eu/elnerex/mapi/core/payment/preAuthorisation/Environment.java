package eu.elnerex.mapi.core.payment.preAuthorisation;

/**
 * Business environment of a pre-authorisation or card detection; value is sent as is.
 */
public enum Environment {
    EVCHARGING("EVCharging"),
    PARKING("Parking");

    public final String value;

    Environment(String value) {
        this.value = value;
    }
}
