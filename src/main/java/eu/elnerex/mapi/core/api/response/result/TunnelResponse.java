/*
 * Immutable answer to a tunnelled card command, built with the Lombok builder. It holds the slot
 * that answered, the card's raw response text and the card status, and any unset part stays null.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Answer of a card to a tunnelled command.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class TunnelResponse {

    private final CardSlotNo cardSlotNo;
    private final String response;
    private final CardStatus cardStatus;
}
