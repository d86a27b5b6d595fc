package eu.elnerex.mapi.core.api;

import java.util.Arrays;

/**
 * Outcome of a password check on an OPI-DE terminal.
 */
public enum PasswordCheck {
    PASSED("Passed"),
    FAILED("Failed"),
    UNKNOWN("Unknown");

    private final String value;

    PasswordCheck(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * UNKNOWN for null or a text that matches no outcome.
     */
    public static PasswordCheck findByValue(String value) {
        return Arrays.stream(values()).filter(check -> check.value.equalsIgnoreCase(value)).findFirst().orElse(UNKNOWN);
    }
}
