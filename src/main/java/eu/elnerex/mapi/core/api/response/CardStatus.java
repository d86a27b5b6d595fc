/*
 * Three card states in a slot, each paired with its text form.
 */
package eu.elnerex.mapi.core.api.response;

import java.util.Arrays;

/**
 * State of the card in a tunnelled slot.
 */
public enum CardStatus {
    CARD_INSERTED("CardInserted"),
    CARD_REMOVED("CardRemoved"),
    NO_CARD("NoCard");

    private final String value;

    CardStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive match on the text; null or an unknown text returns null, unlike
     * PasswordCheck, which falls back to UNKNOWN.
     */
    public static CardStatus findByValue(String value) {
        return Arrays.stream(values()).filter(status -> status.value.equalsIgnoreCase(value)).findFirst().orElse(null);
    }
}
