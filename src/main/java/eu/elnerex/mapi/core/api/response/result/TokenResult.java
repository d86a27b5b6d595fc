/*
 * Holds the outcome of a token flow on top of the common Result. Because of @SuperBuilder, a
 * single builder sets both these fields and the inherited ones, and toString includes the
 * superclass part. Every field is final and may be null when the flow did not produce it.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Result of a token flow (token, card validation, pre-authorisation, financial advice, UID read).
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@ToString(callSuper = true)
public class TokenResult extends Result {

    private final String requestId;
    private final Money totalAmount;
    private final PreAuthReferenceRequest preAuthReference;
    private final AuthorisationResponse authorisationResponse;
    private final String cardLanguageCode;
    /**
     * Boolean wrappers, so null means the terminal said nothing, which is distinct from false.
     * AuthorisationResponse carries attributes of the same name.
     */
    private final Boolean suppressPrintVat;
    private final Boolean suppressPrintAmount;
}
