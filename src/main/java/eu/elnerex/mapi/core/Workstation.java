package eu.elnerex.mapi.core;

/**
 * Workstation id sent in the WorkstationID attribute of every request.
 */
public final class Workstation {

    /**
     * Used when the terminal carries no workstation id of its own.
     */
    public static final String DEFAULT_ID = "POS";

    private Workstation() {
    }

    /**
     * Returns the given id, or DEFAULT_ID for null or an empty string.
     */
    public static String id(String workstationId) {
        return workstationId == null || workstationId.isEmpty() ? DEFAULT_ID : workstationId;
    }
}
