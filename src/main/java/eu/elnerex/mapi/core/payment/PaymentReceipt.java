/*
 * Holds a receipt built through the Lombok builder. The line getters convert between formatted and
 * plain lines on each call, building a new list every time instead of caching it.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.ToString;

/**
 * A receipt to print. The terminal sends either formatted lines or plain lines; whichever was not
 * given is derived from the other, so both getters always answer.
 */
@Builder
@ToString
public class PaymentReceipt {

    private final List<TextLine> formattedTextLines;
    private final List<String> plainTextLines;
    /**
     * signature() hands out this stored array itself, not a copy.
     */
    private final byte[] signature;
    private final Logo logo;
    private final Barcode barcode;
    private final Boolean printingRequired;

    public List<TextLine> getFormattedTextLines() {
        if (formattedTextLines == null && plainTextLines != null) {
            // Each plain string becomes a TextLine with no height, width or menu item; for
            // example, "TOTAL 5.00" gives TextLine("TOTAL 5.00", null, null, null).
            return plainTextLines.stream().map(TextLine::new).collect(Collectors.toList());
        }
        return formattedTextLines;
    }

    public List<String> getPlainTextLines() {
        if (plainTextLines == null && formattedTextLines != null) {
            // Formatting is dropped and only each line's text is kept; when both lists are null,
            // both getters return null.
            return formattedTextLines.stream().map(TextLine::text).collect(Collectors.toList());
        }
        return plainTextLines;
    }

    /**
     * This fluent alias delegates to getPlainTextLines, so it also derives plain lines from
     * formatted ones.
     */
    public List<String> plainTextLines() {
        return getPlainTextLines();
    }

    public byte[] signature() {
        return signature;
    }

    public Logo getLogo() {
        return logo;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public Boolean getPrintingRequired() {
        return printingRequired;
    }
}
