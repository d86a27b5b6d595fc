/*
 * Signs a caller-supplied nonce with a key handled by KeyStoreInteractor and pairs the signature
 * with the key's certificate chain, both as strings. The key store must be loaded before signing
 * and before reading the chain, hence the order in generateCertificates. Any failure yields null,
 * which generateResult turns into an empty string instead of JSON.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import com.calderex.phoneposapi.utils.JsonUtils;

public class KeyAttestationInteractor {

    private static final String TAG = "KeyAttestationInteractor";
    private final KeyStoreInteractor keyStoreInteractor = new KeyStoreInteractor();

    private final byte[] nonceBytes;

    public KeyAttestationInteractor(byte[] nonceBytes) {
        this.nonceBytes = nonceBytes;
    }

    public String generateResult() {
        KeyAttestationResult keyAttestationResult = generateCertificates();
        if (keyAttestationResult == null) {
            return "";
        } else {
            return JsonUtils.toJson(keyAttestationResult);
        }
    }

    public KeyAttestationResult generateCertificates() {
        try {
            keyStoreInteractor.loadKeyStore();
            String signedPayload = keyStoreInteractor.signPayloadWithPrivateKey(nonceBytes);
            String crtChain = keyStoreInteractor.getCertificateChain();
            return getSuccessResultInstance(signedPayload, crtChain);
        } catch (Exception e) {
            return null;
        }
    }

    private KeyAttestationResult getSuccessResultInstance(String signedPayload, String crtChain) {
        return new KeyAttestationResult(signedPayload, crtChain);
    }
}
