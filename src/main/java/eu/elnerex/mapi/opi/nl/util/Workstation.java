package eu.elnerex.mapi.opi.nl.util;

/**
 * Default WorkstationID of NL/CH requests when the builder sets none.
 */
public final class Workstation {

    private Workstation() {
    }

    public static String id() {
        return eu.elnerex.mapi.core.Workstation.DEFAULT_ID;
    }
}
