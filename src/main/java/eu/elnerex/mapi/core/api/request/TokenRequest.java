package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;

import java.math.BigDecimal;
import java.util.Currency;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Token request; without an amount the card is only detected (0.00 EUR).
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class TokenRequest {

    private final TokenPurpose tokenPurpose;
    @Builder.Default
    private final Money amount = new Money(new BigDecimal("0.00"), Currency.getInstance("EUR"));
}
