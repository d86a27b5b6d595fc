package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Barcode to print on a receipt, with its number and rendered bitmap.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class Barcode {

    private final String barcodeType;
    private final String barcodeNr;
    private final String bitmapData;
    private final String bitmapHash;
}
