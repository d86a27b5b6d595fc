package eu.elnerex.mapi.core.payment;

import java.util.Arrays;

/**
 * Height or width of a receipt/display line as the terminal sends it.
 */
public enum TextlineFormatting {
    SINGLE("Single"),
    DOUBLE("Double"),
    HALF("Half");

    private final String value;

    TextlineFormatting(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * The matching constant, or null for null or an unknown value.
     */
    public static TextlineFormatting findByValue(String value) {
        return Arrays.stream(values()).filter(formatting -> formatting.value.equalsIgnoreCase(value)).findFirst().orElse(null);
    }
}
