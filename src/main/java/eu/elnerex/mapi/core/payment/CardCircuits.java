/*
 * Immutable description of one card circuit the terminal supports: the display name, the module
 * serving it and the typed circuit.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One card circuit the terminal supports.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@ToString
public class CardCircuits {

    private final String displayName;
    private final String module;
    /**
     * Typed scheme. CardCircuit.from turns null or unrecognised names into UNKNOWN.
     */
    private final CardCircuit cardCircuit;
}
