package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.response.CardSlotNo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A raw command tunnelled to a card in one of the terminal's slots.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@ToString
public class TunnelRequest {

    private final CardSlotNo cardSlotNo;
    private final String command;
}
