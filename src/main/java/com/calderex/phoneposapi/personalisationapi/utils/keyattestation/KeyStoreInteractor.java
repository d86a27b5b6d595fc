/*
 * Generates a fresh EC P-256 key pair in the Android Keystore under a fixed alias with an
 * attestation challenge, signs a payload with its private key, and exports that key's certificate
 * chain as PEM text. loadKeyStore must run first, because both other methods use the keyStore
 * field it sets. Each call to signPayloadWithPrivateKey replaces whatever key was under the alias,
 * so getCertificateChain returns the chain of the most recently generated key and should be called
 * after signing.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

class KeyStoreInteractor {
    private static final String provider = "AndroidKeyStore";
    /**
     * Fixed challenge passed to setAttestationChallenge, so it is embedded in the attestation
     * certificate of every key generated here.
     */
    private static final byte[] CHALLENGE_BYTES = "1qyE431gYRm9HLCLlhV7".getBytes(StandardCharsets.UTF_8);
    private static final String KEYSTORE_ALIAS = "fzcEhRPE96MLqIFsKata";
    /**
     * 2 * 60 * 1000 = 120000 ms, applied on both sides of the current time, which gives a
     * four-minute certificate window.
     */
    private static final long validityInMs = 2 * 60 * 1000;
    private KeyStore keyStore;

    void loadKeyStore()
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        this.keyStore = KeyStore.getInstance(provider);
        // Loading with a null parameter initialises the AndroidKeyStore instance; KeyStore methods
        // such as deleteEntry and getCertificateChain throw KeyStoreException on a keystore that
        // was never loaded.
        this.keyStore.load(null);
    }

    String signPayloadWithPrivateKey(byte[] payloadBytesToSign)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Removes the previous key under the alias so that generation starts fresh; a failure here
        // is only logged, and key generation still proceeds.
        try {
            keyStore.deleteEntry(KEYSTORE_ALIAS);
        } catch (KeyStoreException e) {
            PhonePosApiLogging.log("KeyStoreInteractor", "could not delete old key properties");
        }
        KeyPairGenerator kpg =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, provider);

        // compute validity window (two minutes before and after now)
        final Date now = new Date();
        // Example: if now is T, notBefore is T - 120000 ms and notAfter is T + 120000 ms;
        // setKeyValidityEnd also uses notAfter, so the key stops being usable for signing about
        // two minutes after creation.
        final Date notBefore = new Date(now.getTime() - validityInMs);
        final Date notAfter = new Date(now.getTime() + validityInMs);

        KeyGenParameterSpec.Builder keyGenParameterSpecBuilder =
                new KeyGenParameterSpec.Builder(
                        KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setCertificateNotBefore(notBefore)
                        .setCertificateNotAfter(notAfter)
                        .setKeyValidityEnd(notAfter)
                        .setAttestationChallenge(CHALLENGE_BYTES);

        KeyGenParameterSpec keyGenParameterSpec = keyGenParameterSpecBuilder.build();
        kpg.initialize(keyGenParameterSpec);
        // The generated pair is stored in the AndroidKeyStore under the alias, and its certificate
        // chain is what getCertificateChain later reads.
        KeyPair kp = kpg.generateKeyPair();

        PrivateKey privateKey = kp.getPrivate();

        // SHA256withECDSA matches the only digest authorised in the spec, DIGEST_SHA256; the
        // keystore key cannot be used with a digest it was not authorised for.
        final Signature sig = Signature.getInstance("SHA256withECDSA");

        sig.initSign(privateKey);
        sig.update(payloadBytesToSign);
        byte[] signatureBytes = sig.sign();
        // The DER-encoded ECDSA signature is returned as standard Base64 with padding and no line
        // breaks.
        return Base64.getEncoder().encodeToString(signatureBytes);
    }

    String getCertificateChain() throws KeyStoreException, CertificateEncodingException {
        Certificate[] certificates = keyStore.getCertificateChain(KEYSTORE_ALIAS);
        // A chain with fewer than three certificates yields an empty string rather than partial
        // PEM output.
        if (certificates.length < 3) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        // Certificates are emitted in keystore order, leaf first.
        for (Certificate certificate : certificates) {
            builder.append("-----BEGIN CERTIFICATE-----\n");
            String base64Cert = Base64.getEncoder().encodeToString(certificate.getEncoded());
            final int maxWidth = 64;
            final int len = base64Cert.length();
            // Splits the Base64 text into 64-character lines; for example, 700 characters give ten
            // full lines and a final line of 60.
            for (int i = 0; i < len; i += maxWidth) {
                builder.append(base64Cert, i, Math.min(len, i + maxWidth)).append('\n');
            }
            builder.append("-----END CERTIFICATE-----\n");
        }
        return builder.toString();
    }
}
