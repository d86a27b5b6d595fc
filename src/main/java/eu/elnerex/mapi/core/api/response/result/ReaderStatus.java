package eu.elnerex.mapi.core.api.response.result;

import java.util.Arrays;

/**
 * Status of one card reader (chip, magnetic stripe, contactless).
 */
public enum ReaderStatus {
    AVAILABLE("Available"),
    UNAVAILABLE("Unavailable"),
    ERROR("Error"),
    UNKNOWN("Unknown");

    private final String value;

    ReaderStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Null for null; UNKNOWN for a text that matches no status.
     */
    public static ReaderStatus findByValue(String value) {
        if (value == null) {
            return null;
        }
        return Arrays.stream(values()).filter(status -> status.value.equalsIgnoreCase(value)).findFirst().orElse(UNKNOWN);
    }
}
