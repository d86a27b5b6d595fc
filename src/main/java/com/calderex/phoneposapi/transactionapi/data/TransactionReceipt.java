package com.calderex.phoneposapi.transactionapi.data;

import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A class encapsulating a payment receipt. It provides plain text line list
 * representation as well as CCV M-API formatted text line list and the
 * signature of the customer.
 *
 * @see TextLine
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class TransactionReceipt {
    private List<TextLine> formattedTextLines;
    private byte[] signature;
    private Logo logo;
    private Barcode barcode;
    private Boolean printingRequired;

    /**
     * Leaves logo, barcode and printingRequired null.
     */
    public TransactionReceipt(final List<TextLine> formattedTextLines, final byte[] signature) {
        this.formattedTextLines = formattedTextLines;
        this.signature = signature;
    }

    /**
     * Expects non-null formatted lines; a null list throws NullPointerException here.
     */
    public List<String> getPlainTextLines() {
        List<String> lines = new ArrayList<>();
        for (TextLine line : formattedTextLines) {
            lines.add(line.text());
        }

        return lines;
    }

    /**
     * Returns a copy, so callers cannot change the stored signature bytes.
     */
    public byte[] getSignature() {
        return signature == null ? null : Arrays.copyOf(signature, signature.length);
    }

    /**
     * Read-only view, not a copy: later changes to the underlying list still show through. A null
     * list stays null.
     */
    public List<TextLine> getFormattedTextLines() {
        return formattedTextLines != null ? Collections.unmodifiableList(formattedTextLines) : null;
    }

    /**
     * @return the plain text lines of the receipt
     * @deprecated Use camel case variant (getPlainTextLines).
     */
    @Deprecated
    public List<String> plainTextLines() {
        return getPlainTextLines();
    }

    /**
     * @return the text lines of the receipt including formatting information
     * @deprecated Use camel case variant (getFormattedTextLines).
     */
    @Deprecated
    public List<TextLine> formattedTextLines() {
        return getFormattedTextLines();
    }

    /**
     * @return the signature
     * @deprecated Use camel case variant (getSignature).
     */
    @Deprecated
    public byte[] signature() {
        return getSignature();
    }

    @Override
    public String toString() {
        // Only the lines and the signature bytes are printed; logo, barcode and printingRequired
        // are left out.
        return "PaymentReceipt{lines=" + (formattedTextLines == null ? null : getPlainTextLines()) + ", customerSignature=" + Arrays.toString(signature) + "}";
    }
}
