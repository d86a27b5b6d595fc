package eu.elnerex.mapi.opi.nl.transfer_objects;

/** type of an AdditionalText entry of a German Eichrecht (OCMF) e-receipt text. */
public enum AdditionalTextType {
    PUBLIC_KEY("PublicKey"),
    SIGNED_METER_VALUE("SignedMeterValue");

    private final String description;

    AdditionalTextType(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
