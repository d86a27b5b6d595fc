/*
 * Immutable line of a reconciliation: the summed money, the circuit and payment type it covers,
 * and how many payments were added up.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.Money;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reconciliation total of one card circuit and payment type.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class ReconciliationCardCircuitTotal {

    private final Money total;
    private final String cardCircuit;
    private final String paymentType;
    /**
     * A primitive int, so a count the terminal leaves out cannot be told apart from zero.
     */
    private final int numberPayments;
}
