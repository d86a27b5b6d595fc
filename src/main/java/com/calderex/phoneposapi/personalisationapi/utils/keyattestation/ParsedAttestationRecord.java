/*
 * Reads the attestation extension of an X.509 certificate into the fields a check needs: version,
 * security level, challenge, and the software and TEE authorization lists. The factory unwraps the
 * extension's OCTET STRING and reads the KeyDescription SEQUENCE inside. It then hands that
 * SEQUENCE's children to the constructor, which picks them by position.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The KeyDescription extension (OID 1.3.6.1.4.1.11129.2.1.17) of an Android attestation certificate:
 * SEQUENCE { attestationVersion, attestationSecurityLevel, keymasterVersion, keymasterSecurityLevel,
 * attestationChallenge, uniqueId, softwareEnforced, teeEnforced }.
 */
public class ParsedAttestationRecord {

    public static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";

    public enum SecurityLevel {
        SOFTWARE, TRUSTED_ENVIRONMENT, STRONG_BOX
    }

    public final int attestationVersion;
    public final SecurityLevel attestationSecurityLevel;
    public final byte[] attestationChallenge;
    public final AuthorizationList softwareEnforced;
    public final AuthorizationList teeEnforced;

    /**
     * Indexes follow the KeyDescription SEQUENCE order; items 2, 3 and 5 (keymaster version,
     * keymaster security level, unique id) are not kept.
     */
    private ParsedAttestationRecord(List<DerReader.Element> items) {
        attestationVersion = items.get(0).intValue();
        // Maps by ordinal: 0 is SOFTWARE, 1 TRUSTED_ENVIRONMENT, 2 STRONG_BOX.
        attestationSecurityLevel = SecurityLevel.values()[items.get(1).intValue()];
        // The challenge is the element's content bytes, a copy made by DerReader.read.
        attestationChallenge = items.get(4).content;
        softwareEnforced = AuthorizationList.parse(items.get(6));
        teeEnforced = AuthorizationList.parse(items.get(7));
    }

    /**
     * @throws IllegalArgumentException when the certificate carries no attestation extension
     */
    public static ParsedAttestationRecord createParsedAttestationRecord(X509Certificate certificate) {
        byte[] extension = certificate.getExtensionValue(KEY_DESCRIPTION_OID);
        if (extension == null) {
            throw new IllegalArgumentException("certificate has no key attestation extension");
        }
        // getExtensionValue wraps the extension in an OCTET STRING
        DerReader.Element octets = DerReader.read(extension, 0);
        // The content of that OCTET STRING is itself the DER-encoded KeyDescription SEQUENCE.
        DerReader.Element keyDescription = DerReader.read(octets.content, 0);
        return new ParsedAttestationRecord(keyDescription.children());
    }
}
