/*
 * Immutable wrapper for the per-circuit totals of one reconciliation, with one
 * ReconciliationCardCircuitTotal per circuit and payment type combination.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Totals reported by an OPI-DE reconciliation.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class ReconciliationResponse {

    private final List<ReconciliationCardCircuitTotal> cardCircuitTotals;
}
