package com.calderex.phoneposapi.personalisationapi.constants;

public enum PersonalisationResult {

    /**
     * The terminal is fully operational. It was personalised with a default theme and default settings. In addition, the user does not override theme and settings via the PhonePos client.
     * No further integration changes are necessary.
     */
    TERMINAL_OPERATIONAL(0),

    /**
     * Another personalisation is currently in progress.
     */
    ANOTHER_PERSONALIZATION_IN_PROGRESS(3),

    /**
     * The terminal needs to be recovered.
     */
    RECOVERY_NEEDED(2),

    /**
     * Personalisation failed for any other status.
     */
    PERSONALIZATION_FAILED(100);

    /**
     * Declaration order (0, 3, 2, 100) differs from status order, so ordinal() must never stand in
     * for status.
     */
    public final int status;

    PersonalisationResult(int status) {
        this.status = status;
    }

    /**
     * Any unlisted value, such as 1 or 102, gives PERSONALIZATION_FAILED. from(r.status) returns r
     * for every constant.
     */
    public static PersonalisationResult from(int status) {
        return switch (status) {
            case 0 -> TERMINAL_OPERATIONAL;
            case 2 -> RECOVERY_NEEDED;
            case 3 -> ANOTHER_PERSONALIZATION_IN_PROGRESS;
            default -> PERSONALIZATION_FAILED;
        };
    }
}
