package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Data for an OPI-DE terminal command (online agent): amounts, prepaid card and serial number.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class TerminalCommandRequest {

    private final Money totalAmount;
    private final Money reducedTaxAmount;
    private final String prepaidCard;
    private final String serialNumber;
}
