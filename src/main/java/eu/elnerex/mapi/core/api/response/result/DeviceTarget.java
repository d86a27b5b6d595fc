/*
 * Closed set of nine POS devices, each paired with its wire text.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.Arrays;
import java.util.Optional;

/**
 * Device of the POS a device request addresses (OutDeviceTarget / InDeviceTarget). toString() is
 * the spelling on the wire.
 */
public enum DeviceTarget {
    CASHIER_DISPLAY("CashierDisplay"),
    CUSTOMER_DISPLAY("CustomerDisplay"),
    CASHIER_KEYBOARD("CashierKeyboard"),
    PRINTER("Printer"),
    PRINTER_RECEIPT("PrinterReceipt"),
    JOURNAL_PRINTER("JournalPrinter"),
    E_JOURNAL("E-Journal"),
    E_RECEIPT_SERVER("E-ReceiptServer"),
    DISPENSER("Dispenser");

    private final String value;

    DeviceTarget(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive lookup that returns an empty Optional for null or unknown text, e.g.
     * printer gives PRINTER and Print gives empty.
     */
    public static Optional<DeviceTarget> findByValue(String value) {
        return Arrays.stream(values()).filter(target -> target.value.equalsIgnoreCase(value)).findFirst();
    }

    /**
     * Returns the wire text, so logs show E-Journal rather than E_JOURNAL; Enum.valueOf fails on
     * this text, so parse with findByValue.
     */
    @Override
    public String toString() {
        return value;
    }
}
