package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Calibration-law (Eichrecht) data of an EV charging session, printed on the e-receipt.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@ToString
public class GermanEichrecht {

    private final String publicKey;
    private final String signedMeterValue;
}
