package eu.elnerex.mapi.core.payment;

/**
 * Who produces the receipt: the POS from the terminal's data, or the terminal itself. Sent by
 * name().
 */
public enum ReceiptMode {
    POS,
    TERMINAL
}
