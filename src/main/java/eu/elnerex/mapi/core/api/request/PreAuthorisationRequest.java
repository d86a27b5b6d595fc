/*
 * Immutable pre-authorisation data built through a SuperBuilder; referenceNumber is an Integer, so
 * when unset it stays null rather than zero.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.util.Id;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Reserves an amount on a card and asks for a token to complete it later.
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@ToString
public class PreAuthorisationRequest {

    private final TokenPurpose tokenPurpose;
    private final Money minimumAmount;
    private final String merchantReference;
    /**
     * Builder.Default gives each build a fresh Id.generate() value when no requestId is supplied;
     * without it the id would be null.
     */
    @Builder.Default
    private final String requestId = Id.generate();
    private final Money totalAmount;
    private final Integer referenceNumber;
    private final Environment environment;
}
