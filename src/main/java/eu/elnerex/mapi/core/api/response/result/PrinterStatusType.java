/*
 * Maps each local printer state to its OPI text and looks a text up again.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.Arrays;
import java.util.Optional;

/**
 * Status of the terminal's own printer (LocalPrinterStatus); value() is the OPI text.
 */
public enum PrinterStatusType {
    AVAILABLE("Available"),
    UNAVAILABLE("Unavailable"),
    PAPER_LOW("PaperLow"),
    PAPER_EMPTY("PaperEmpty"),
    ERROR("Error");

    private final String value;

    PrinterStatusType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup ignores case, so "paperlow" gives PAPER_LOW. Unlike the reader, state and action
     * enums, an unmatched text gives an empty Optional rather than an UNKNOWN constant. A null
     * text also gives empty, because equalsIgnoreCase(null) is false.
     */
    public static Optional<PrinterStatusType> findByValue(String value) {
        return Arrays.stream(values()).filter(status -> status.value.equalsIgnoreCase(value)).findFirst();
    }
}
