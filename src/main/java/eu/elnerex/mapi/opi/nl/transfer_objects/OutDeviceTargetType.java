/*
 * Lists the output device targets and maps each to its wire spelling, with a lookup from text that
 * ignores case.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/** OutDeviceTarget values of an Output; value() is the spelling on the wire. */
public enum OutDeviceTargetType {
    CASHIER_DISPLAY("CashierDisplay"), CUSTOMER_DISPLAY("CustomerDisplay"), PRINTER("Printer"), JOURNAL_PRINTER("JournalPrinter"), E_JOURNAL("E-Journal"), DELIVERY_BOX("DeliveryBox");

    private final String value;

    OutDeviceTargetType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Returns empty for null or unknown text, since equalsIgnoreCase(null) is false; "e-journal"
     * finds E_JOURNAL.
     */
    public static Optional<OutDeviceTargetType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
