/*
 * Read-only holder filled by Simple XML from two optional child elements, with Lombok fluent
 * getters and a no-arg constructor.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The tender of a card payment: amount and authorisation.
 */
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class Tender {

    /**
     * Uses the same TotalAmount type as the reconciliation totals.
     */
    @Element(name = "TotalAmount", required = false)
    private TotalAmount totalAmount;

    @Element(name = "Authorisation", required = false)
    private Authorisation authorisation;
}
