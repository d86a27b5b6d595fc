package eu.elnerex.mapi.core.api.response;

import java.util.Arrays;

/**
 * Card slot of the terminal; value() is the CardSlotNo text.
 */
public enum CardSlotNo {
    SLOT_1("1"),
    SLOT_2("2"),
    SLOT_3("3");

    private final String value;

    CardSlotNo(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static CardSlotNo findByValue(String value) {
        return Arrays.stream(values()).filter(slot -> slot.value.equals(value)).findFirst().orElse(null);
    }
}
