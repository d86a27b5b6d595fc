package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Logo to print on a receipt: bitmap data (as the terminal encodes it) and its hash.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class Logo {

    private final String name;
    private final String bitmapData;
    private final String bitmapHash;
}
