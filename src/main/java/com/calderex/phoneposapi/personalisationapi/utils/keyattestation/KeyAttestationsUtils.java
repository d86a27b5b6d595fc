/*
 * Decides whether key attestation passes by generating an attestation result, parsing its chain
 * string as X.509 certificates and reading the attestation record from the first certificate. It
 * passes only if the TEE-enforced root of trust is present and reports the device as locked with a
 * VERIFIED boot state. The attestation security level must also be STRONG_BOX or
 * TRUSTED_ENVIRONMENT. A null result, an unparsable or empty chain, or an unreadable record all
 * return false instead of throwing.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

public class KeyAttestationsUtils {
    public static boolean isKeyAttestationPassed() {
        byte[] nonceBytes = new byte[32];
        KeyAttestationResult keyAttestationResult = new KeyAttestationInteractor(nonceBytes).generateCertificates();
        if (keyAttestationResult == null) {
            return false;
        }

        ArrayList<Certificate> certificateArrayList = parseCertificatesFromChain(keyAttestationResult.chain);
        if (certificateArrayList == null || certificateArrayList.isEmpty()) {
            return false;
        } else {
            // Only index 0 is examined. In an Android key attestation chain, the leaf certificate
            // that carries the attestation record comes first.
            ParsedAttestationRecord parsedAttestationRecord = getParsedAttestationRecord(certificateArrayList.get(0));
            if (parsedAttestationRecord == null) {
                return false;
            } else {
                ParsedAttestationRecord.SecurityLevel securityLevel = parsedAttestationRecord.attestationSecurityLevel;

                Optional<RootOfTrust> rootOfTrust = parsedAttestationRecord.teeEnforced.rootOfTrust;
                boolean isResultPresent = rootOfTrust.isPresent();
                if (isResultPresent) {
                    RootOfTrust.VerifiedBootState verifiedBootState = rootOfTrust.get().verifiedBootState;
                    // deviceLocked is turned into a label and then compared back against "Locked",
                    // which amounts to requiring deviceLocked to be true.
                    String bootloaderState = rootOfTrust.get().deviceLocked ? "Locked" : "Unlocked";
                    if (isResultPresent && bootloaderState.equals("Locked")) {
                        if (verifiedBootState == RootOfTrust.VerifiedBootState.VERIFIED) {
                            if (securityLevel == ParsedAttestationRecord.SecurityLevel.STRONG_BOX ||
                                    securityLevel == ParsedAttestationRecord.SecurityLevel.TRUSTED_ENVIRONMENT) {
                                StringBuilder resultString = new StringBuilder();
                                resultString.append("isResultPresent").append(" ").append(isResultPresent).append("; ");
                                resultString.append("bootloaderState").append(" ").append(bootloaderState).append("; ");
                                resultString.append("verifiedBootState").append(" ").append(verifiedBootState.name()).append("; ");
                                resultString.append("securityLevel").append(" ").append(securityLevel.name()).append("; ");
                                return true;
                            }
                        }
                    }
                }
                // Reached when the root of trust is absent or any of the conditions above is not
                // met.
                return false;
            }
        }
    }

    /**
     * generateCertificates reads every certificate in the stream. A null chain throws
     * NullPointerException inside the try, and both that and any parse error return null.
     */
    private static ArrayList<Certificate> parseCertificatesFromChain(String certChain) {
        Collection<? extends Certificate> certs;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certChain.getBytes(StandardCharsets.UTF_8));
            certs = certificateFactory.generateCertificates(byteArrayInputStream);
        } catch (Exception e) {
            return null;
        }
        return new ArrayList<Certificate>(certs);
    }

    /**
     * The cast fails for a certificate that is not X.509. That exception and any parse exception
     * are caught and returned as null, which isKeyAttestationPassed treats as a failed check.
     */
    public static ParsedAttestationRecord getParsedAttestationRecord(Certificate certificate) {
        try {
            return ParsedAttestationRecord.createParsedAttestationRecord(
                    (X509Certificate) certificate);
        } catch (Exception exception) {
            return null;
        }
    }
}
