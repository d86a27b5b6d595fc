/*
 * Immutable pair of a version and an authorisation reference; the Lombok-generated equality
 * compares both fields, so two requests with equal values are equal.
 */
package eu.elnerex.mapi.core.payment.preAuthorisation;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reference to an earlier pre-authorisation.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class PreAuthReferenceRequest {

    private final String version;
    private final String authReference;
}
