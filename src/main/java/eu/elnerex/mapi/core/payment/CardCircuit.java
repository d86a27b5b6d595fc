package eu.elnerex.mapi.core.payment;

import java.util.Arrays;

/**
 * Card schemes. The constant name is what goes on the wire; from() reads a terminal's circuit name
 * leniently (case, blanks, dashes and underscores ignored) and gives UNKNOWN for anything else.
 */
public enum CardCircuit {
    AMEX,
    BANCONTACT,
    DINERS,
    DISCOVER,
    GIROCARD,
    JCB,
    MAESTRO,
    MASTERCARD,
    POSTFINANCE,
    TWINT,
    UNIONPAY,
    VISA,
    VPAY,
    UNKNOWN;

    public static CardCircuit from(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        String normalised = value.replaceAll("[\\s_\\-]", "");
        return Arrays.stream(values())
                .filter(circuit -> circuit.name().replace("_", "").equalsIgnoreCase(normalised))
                .findFirst()
                .orElse(UNKNOWN);
    }
}
