/*
 * Copies a mapi PaymentReceipt's text lines, signature, logo, barcode and printing flag into the
 * app's TransactionReceipt; a null receipt yields null.
 */
package com.calderex.phoneposapi.transactionapi.factory;

import com.calderex.phoneposapi.transactionapi.data.TransactionReceipt;

import eu.elnerex.mapi.core.payment.PaymentReceipt;

public class TransactionReceiptFactory {
    public static TransactionReceipt transformFromPaymentReceipt(PaymentReceipt mapiReceipt) {
        if (mapiReceipt == null) {
            return null;
        }
        // The arguments are positional, so their order must match the TransactionReceipt
        // constructor.
        return new TransactionReceipt(
                mapiReceipt.getFormattedTextLines(),
                mapiReceipt.signature(),
                mapiReceipt.getLogo(),
                mapiReceipt.getBarcode(),
                mapiReceipt.getPrintingRequired());
    }
}
