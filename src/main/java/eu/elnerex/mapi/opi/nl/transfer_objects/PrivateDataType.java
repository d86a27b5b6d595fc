/*
 * Enumerates the PrivateData type attribute values and looks a constant up from its wire spelling.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/** PrivateData type attribute values; value() is the spelling on the wire. */
public enum PrivateDataType {
    SET_CONFIG_DATA("SetConfigData"), GET_CONFIG_DATA("GetConfigData");

    private final String value;

    PrivateDataType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches ignoring case and takes the first hit, so "getconfigdata" gives GET_CONFIG_DATA; an
     * unknown or null value gives an empty Optional.
     */
    public static Optional<PrivateDataType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
