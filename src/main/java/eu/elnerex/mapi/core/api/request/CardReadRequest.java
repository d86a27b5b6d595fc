/*
 * Immutable set of card read options built through the builder; unset booleans are false and unset
 * references are null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.HashAlgorithm;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * What a card read asks the terminal for.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class CardReadRequest {

    private final boolean chip;
    private final boolean contactless;
    private final boolean magneticStripe;
    private final boolean readMifareUID;
    /**
     * Request-side AgeVerification, whose text is the minimum age and whose mode attribute is
     * optional.
     */
    private final AgeVerification ageVerification;
    private final HashAlgorithm hashAlgorithm;
    private final String customerSaltIndex;
}
