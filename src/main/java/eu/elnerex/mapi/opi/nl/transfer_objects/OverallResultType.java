/*
 * Lists the overall results a message can carry and maps each to its wire spelling, with a lookup
 * from text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/**
 * OverallResult values of OPI messages; value() is the spelling on the wire.
 */
public enum OverallResultType {
    SUCCESS("Success"),
    PARTIAL_FAILURE("PartialFailure"),
    FAILURE("Failure"),
    ABORTED("Aborted"),
    TIMED_OUT("TimedOut"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    BUSY("Busy"),
    LOGGED_OUT("LoggedOut"),
    MANAGEMENT("Management"),
    FORMAT_ERROR("FormatError"),
    PARSING_ERROR("ParsingError"),
    VALIDATION_ERROR("ValidationError"),
    MISSING_MANDATORY_DATA("MissingMandatoryData"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    TERMINAL_ALREADY_ACTIVATED("TerminalAlreadyActivated");

    private final String value;

    OverallResultType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Compares against each constant in declaration order, ignoring case, and returns the first
     * match, so "timedout" yields TIMED_OUT; null or unknown text yields an empty Optional, which
     * OriginalHeader turns into null.
     */
    public static Optional<OverallResultType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
