package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/** OutResult values of a DeviceResponse Output; value() is the spelling on the wire. */
public enum OutResultType {
    SUCCESS("Success"), FAILURE("Failure"), TIMEOUT("Timeout");

    private final String value;

    OutResultType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Optional<OutResultType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
