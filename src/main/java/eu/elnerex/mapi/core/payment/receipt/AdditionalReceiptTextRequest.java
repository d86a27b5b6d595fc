/*
 * Pairs the extra lines with the receipt they target. ReceiptDeviceTarget.description() gives the
 * target's spelling, which differs from name(); for example, BOTH_RECEIPTS gives "BothReceipts".
 * Both fields are final and are read through fluent getters such as text().
 */
package eu.elnerex.mapi.core.payment.receipt;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Extra lines the terminal prints on a receipt.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class AdditionalReceiptTextRequest {

    private final List<String> text;
    private final ReceiptDeviceTarget receiptDeviceTarget;

    public enum ReceiptDeviceTarget {
        CUSTOMER_RECEIPT("CustomerReceipt"),
        MERCHANT_RECEIPT("MerchantReceipt"),
        BOTH_RECEIPTS("BothReceipts");

        private final String description;

        ReceiptDeviceTarget(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }
}
