/*
 * Immutable card detection request built through its builder; includeFlexo and includeCardTunnel
 * are false when not set, and every other unset field is null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.util.Id;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Card detection (OPI-NL administration): present a card and report its token.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class CardDetectionRequest {

    private final Environment environment;
    private final TokenPurpose tokenPurpose;
    private final Money amount;
    private final boolean includeFlexo;
    private final boolean includeCardTunnel;
    private final TokenItem tokenItem;
    /**
     * Builder.Default makes each build call Id.generate() when no requestId is given; without it
     * the builder would leave the id null.
     */
    @Builder.Default
    private final String requestId = Id.generate();
}
