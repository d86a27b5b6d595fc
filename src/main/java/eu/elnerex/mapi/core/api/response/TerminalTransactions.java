/*
 * Immutable per-circuit line of an overview, set only through its all-arguments constructor.
 */
package eu.elnerex.mapi.core.api.response;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Totals of one card circuit in a transaction overview.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class TerminalTransactions {

    private final CardCircuit cardCircuit;
    /**
     * A primitive int, so the count is never null; an empty circuit reports zero.
     */
    private final int numberOfPayments;
    private final String acquirer;
    private final Money total;
}
