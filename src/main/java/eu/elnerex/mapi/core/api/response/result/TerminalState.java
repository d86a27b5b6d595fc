package eu.elnerex.mapi.core.api.response.result;

import java.util.Arrays;

/**
 * Overall state of the terminal (TerminalStatus / TerminalState).
 */
public enum TerminalState {
    IDLE("Idle"),
    BUSY("Busy"),
    OFFLINE("Offline"),
    MAINTENANCE("Maintenance"),
    UNKNOWN("Unknown");

    private final String value;

    TerminalState(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Null for null; UNKNOWN for a text that matches no state.
     */
    public static TerminalState findByValue(String value) {
        if (value == null) {
            return null;
        }
        return Arrays.stream(values()).filter(state -> state.value.equalsIgnoreCase(value)).findFirst().orElse(UNKNOWN);
    }
}
