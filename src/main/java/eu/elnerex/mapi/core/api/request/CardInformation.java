/*
 * Holds manually keyed card data, immutable once built.
 */
package eu.elnerex.mapi.core.api.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * Manually entered card data.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
public class CardInformation {

    private final String cardPan;
    private final String cvv2;
    private final String expiryDate;

    /**
     * Fixed text instead of a generated toString, so logging this object shows none of the three
     * values.
     */
    @Override
    public String toString() {
        return "CardInformation{cardPan=***, cvv2=***, expiryDate=***}";
    }
}
