package eu.elnerex.mapi.core.api.response.result;

import java.util.Arrays;

/**
 * What the terminal asks to be done next (TerminalSubStatus).
 */
public enum TerminalAction {
    NONE("None"),
    RECONCILIATION_REQUIRED("ReconciliationRequired"),
    INITIALISATION_REQUIRED("InitialisationRequired"),
    SOFTWARE_UPDATE_PENDING("SoftwareUpdatePending"),
    UNKNOWN("Unknown");

    private final String value;

    TerminalAction(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Null for null; UNKNOWN for a text that matches no action.
     */
    public static TerminalAction findByValue(String value) {
        if (value == null) {
            return null;
        }
        return Arrays.stream(values()).filter(action -> action.value.equalsIgnoreCase(value)).findFirst().orElse(UNKNOWN);
    }
}
