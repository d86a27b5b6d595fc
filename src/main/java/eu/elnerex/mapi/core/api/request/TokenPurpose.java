package eu.elnerex.mapi.core.api.request;

/**
 * What a card token is requested for; getValue() is the TokenPurpose text sent.
 */
public enum TokenPurpose {
    TRACKING("Tracking"),
    RECURRING("Recurring");

    private final String value;

    TokenPurpose(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
