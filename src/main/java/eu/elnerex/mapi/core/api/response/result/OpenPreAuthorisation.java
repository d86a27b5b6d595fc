/*
 * Immutable pairing of the tracking token the terminal issued with the reference of a
 * pre-authorisation still open under it. Lombok generates the constructor in field order, the
 * fluent getters and toString.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A pre-authorisation still open on the terminal.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class OpenPreAuthorisation {

    private final TrackingToken trackingToken;
    private final PreAuthReferenceRequest preAuthReference;
}
