package com.calderex.phoneposapi.personalisationapi.constants;

public enum TerminalState {
    /**
     * The terminal is fully operational. It was personalised with a default theme and default settings. In addition, the user does not override theme and settings via the PhonePos client.
     * No further integration changes are necessary.
     */
    STATUS_TERMINAL_OPERATIONAL(0),
    /**
     * Required personalisation property is not set. It is recommended to contact support. In development phase, changing the terminal id or password to trigger the solution recovery helps.
     */
    STATUS_PERSONALIZATION_NOT_DONE_YET(1),
    /**
     * An internal error occurred during an initialisation. It is recommended to contact support. In development phase, changing the terminal id or password to trigger the solution recovery helps.
     */
    STATUS_TERMINAL_NOT_OPERATIONAL(2),
    /**
     * A personalisation is currently in progress. Wait until it has completed.
     */
    STATUS_PERSONALIZATION_IN_PROGRESS(3),

    /**
     * Make sure that the correct previously released version of PhonePos is installed on the device.
     */
    STATUS_APP_IS_OUTDATED(102);

    /**
     * Status values must stay unique, because from() returns the first constant that matches.
     */
    public final int status;


    TerminalState(int status) {
        this.status = status;
    }

    /**
     * Linear search over values(). An unknown status such as 100 returns null rather than a
     * default, so callers must check for null. from(102) gives STATUS_APP_IS_OUTDATED.
     */
    public static TerminalState from(int status) {

        for (TerminalState ps : values()) {
            if (ps.status == status) return ps;
        }

        return null;

    }

}
