package eu.elnerex.mapi.core.requests;

import java.util.Arrays;

/**
 * Outcome of a request. toString() is the OPI spelling ("Success", "Failure", ...), as found in
 * the OverallResult attribute.
 */
public enum ResultState {
    SUCCESS("Success"),
    FAILURE("Failure"),
    ABORTED("Aborted"),
    TIMED_OUT("TimedOut"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    COMMUNICATION_ERROR("CommunicationError"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    TERMINAL_ALREADY_ACTIVATED("TerminalAlreadyActivated"),
    VALIDATION_ERROR("ValidationError"),
    UNKNOWN("Unknown");

    private final String value;

    ResultState(String value) {
        this.value = value;
    }

    /**
     * Maps an OPI result text (case-insensitive, surrounding blanks ignored) to its state; null and
     * unrecognised texts give UNKNOWN.
     */
    public static ResultState from(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        String trimmed = value.trim();
        return Arrays.stream(values())
                .filter(state -> state.value.equalsIgnoreCase(trimmed) || state.name().equalsIgnoreCase(trimmed))
                .findFirst()
                .orElse(UNKNOWN);
    }

    @Override
    public String toString() {
        return value;
    }
}
