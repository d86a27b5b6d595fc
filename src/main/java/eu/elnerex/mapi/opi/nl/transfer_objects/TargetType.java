package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/** Target attribute of a ServiceRequest (StartMenu); value() is the spelling on the wire. */
public enum TargetType {
    LOCAL("Local"), EXTERN("Extern");

    private final String value;

    TargetType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Optional<TargetType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
