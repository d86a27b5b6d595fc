package eu.elnerex.mapi.core.payment;

/**
 * Receipts and journal output the terminal hands to the POS. Every method is optional.
 */
public interface PrinterOutputDelegate {

    default void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void printJournalReceipt(PaymentReceipt paymentReceipt) {
    }

    default void printDccOffer(PaymentReceipt paymentReceipt) {
    }

    default void storeEJournal(String eJournal) {
    }

    default void eReceipt(EReceiptRequest eReceiptRequest) {
    }
}
