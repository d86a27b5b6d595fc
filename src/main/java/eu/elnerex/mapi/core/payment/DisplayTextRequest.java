/*
 * Immutable holder for one secondary customer-display text.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Secondary text for the customer display.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class DisplayTextRequest {

    private final String text;
}
