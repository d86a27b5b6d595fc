/*
 * Pairs the extra lines with an EReceiptTextPlacement, whose public value field holds the
 * placement's spelling, "Header" or "Footer". Both fields are final and are read through fluent
 * getters.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Extra lines for the digital receipt and where on it they go.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class EReceiptAdditionalTextRequest {

    private final List<String> text;
    private final EReceiptTextPlacement eReceiptTextPlacement;

    public enum EReceiptTextPlacement {
        HEADER("Header"),
        FOOTER("Footer");

        public final String value;

        EReceiptTextPlacement(String value) {
            this.value = value;
        }
    }
}
