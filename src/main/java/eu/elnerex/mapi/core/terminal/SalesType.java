package eu.elnerex.mapi.core.terminal;

import java.util.Arrays;
import java.util.Optional;

/**
 * Which sales a ShowSales request lists; value() is the SalesType attribute on the wire.
 */
public enum SalesType {
    ALL("All"),
    LAST("Last"),
    OPEN("Open");

    private final String value;

    SalesType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Optional<SalesType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }

    @Override
    public String toString() {
        return value;
    }
}
