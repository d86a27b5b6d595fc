/*
 * Pulls the root-of-trust entry out of one authorization list of an attestation record, leaving
 * the Optional empty when the list has none.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import java.util.Optional;

/**
 * AuthorizationList of an Android key attestation record; only the root of trust ([704]) is read.
 */
public class AuthorizationList {

    private static final int ROOT_OF_TRUST_TAG = 704;

    public final Optional<RootOfTrust> rootOfTrust;

    AuthorizationList(Optional<RootOfTrust> rootOfTrust) {
        this.rootOfTrust = rootOfTrust;
    }

    static AuthorizationList parse(DerReader.Element sequence) {
        for (DerReader.Element item : sequence.children()) {
            // Only the first context-specific [704] element counts; it wraps the RootOfTrust
            // SEQUENCE, so its first child is what gets parsed.
            if (item.contextSpecific && item.tag == ROOT_OF_TRUST_TAG) {
                return new AuthorizationList(Optional.of(RootOfTrust.parse(item.children().get(0))));
            }
        }
        return new AuthorizationList(Optional.empty());
    }
}
