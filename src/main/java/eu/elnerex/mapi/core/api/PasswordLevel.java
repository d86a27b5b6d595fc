package eu.elnerex.mapi.core.api;

import java.util.Arrays;

/**
 * Access level a password grants on an OPI-DE terminal; value() is the text sent and received.
 */
public enum PasswordLevel {
    MERCHANT("Merchant"),
    SERVICE("Service"),
    ADMINISTRATOR("Administrator"),
    UNKNOWN("Unknown");

    private final String value;

    PasswordLevel(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * UNKNOWN for null or a text that matches no level.
     */
    public static PasswordLevel findByValue(String value) {
        return Arrays.stream(values()).filter(level -> level.value.equalsIgnoreCase(value)).findFirst().orElse(UNKNOWN);
    }
}
