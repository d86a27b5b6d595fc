package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Restricts a payment to (or excludes) card circuits, either as enum values or as the terminal's
 * own circuit names.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@ToString
public class CardCircuitCollectionRequest {

    private final List<CardCircuit> cardCircuits;
    private final List<String> cardCircuitCollection;
    private final CardCircuitStateType cardCircuitState;
}
