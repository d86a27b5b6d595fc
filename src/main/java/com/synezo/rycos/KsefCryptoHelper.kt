package com.synezo.rycos

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlinx.datetime.Instant

/**
 * KSeF Cryptography Helper
 * - RSA-OAEP with SHA-256 for token encryption
 * - AES-256-CBC for data encryption
 * - SHA-256 hashing
 */
class KsefCryptoHelper {

    /**
     * Each function creates its own Cipher or MessageDigest, because those objects are not shared
     * between threads.
     */
    companion object {

        private const val AES_KEY_SIZE = 256
        /**
         * 16 bytes is the AES block size. CBC init rejects an IV of any other length.
         */
        private const val IV_SIZE = 16
        private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"

        /**
         * Encrypt KSeF token using RSA-OAEP with SHA-256
         *
         * @param ksefToken The KSeF authorization token to encrypt
         * @param timestamp Timestamp appended to the token
         * @param certificateBase64 Base64-encoded certificate
         * @return Base64-encoded encrypted token
         */
        fun encryptKsefToken(
            ksefToken: String,
            timestamp: Instant,
            certificateBase64: String
        ): String {
            // Combine token and timestamp (milliseconds)
            val timestampMillis = parseTimestampToMillis(timestamp)
            // Only the token is trimmed. An Instant 1.5 s after the epoch with token " abc " gives
            // "abc|1500".
            val dataToEncrypt = "${ksefToken.trim()}|$timestampMillis"

            // Parse certificate and extract public key
            val publicKey = decodePublicKey(certificateBase64)

            // Encrypt using RSA-OAEP with SHA-256
            val oaepParams = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
            )

            // The explicit spec makes both the OAEP digest and MGF1 use SHA-256. "OAEPPadding"
            // with no spec falls back to SHA-1 for both.
            val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
            // With a 2048-bit key and SHA-256, OAEP accepts at most 256 - 2*32 - 2 = 190 plaintext
            // bytes. The trimmed token plus "|" and the millis must fit, or doFinal throws.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams)

            val encryptedBytes = cipher.doFinal(dataToEncrypt.toByteArray(Charsets.UTF_8))
            // NO_WRAP keeps the output on one line with no inserted newlines.
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        }

        /**
         * Generate random AES-256 symmetric key
         */
        fun generateAesKey(): Pair<SecretKey, ByteArray> {
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(AES_KEY_SIZE)
            val secretKey = keyGenerator.generateKey()

            // Generate random IV
            val iv = ByteArray(IV_SIZE)
            // Every call returns a fresh key with its own IV, and encryptWithAes must be given
            // that same pair.
            SecureRandom().nextBytes(iv)

            return Pair(secretKey, iv)
        }

        /**
         * Encrypt AES symmetric key using RSA public key from KSeF certificate
         */
        fun encryptSymmetricKey(
            symmetricKey: SecretKey,
            certificateBase64: String
        ): String {
            val publicKey = decodePublicKey(certificateBase64)

            val oaepParams = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
            )

            val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams)

            // The encoded AES-256 key is 32 bytes, well inside the OAEP limit.
            val encryptedBytes = cipher.doFinal(symmetricKey.encoded)
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        }

        /**
         * Encrypt data using AES-256-CBC
         *
         * @param data Data to encrypt
         * @param symmetricKey AES key
         * @param iv Initialization vector
         * @return Base64-encoded encrypted data
         */
        fun encryptWithAes(
            data: String,
            symmetricKey: SecretKey,
            iv: ByteArray
        ): String {
            val cipher = Cipher.getInstance(AES_TRANSFORMATION)
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, symmetricKey, ivSpec)

            // PKCS5 padding always adds 1 to 16 bytes. For example, 20 input bytes give 32, 16
            // give 32, and empty input gives 16.
            val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        }

        /**
         * Calculate SHA-256 hash
         *
         * @param data String data to hash
         * @return Base64-encoded hash
         */
        fun calculateSha256Hash(data: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // Hashing the UTF-8 bytes keeps results identical across platforms for the same text.
            val hashBytes = digest.digest(data.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(hashBytes, Base64.NO_WRAP)
        }

        /**
         * Calculate SHA-256 hash for binary data
         */
        fun calculateSha256Hash(data: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(data)
            return Base64.encodeToString(hashBytes, Base64.NO_WRAP)
        }

        /**
         * Calculate SHA-256 hash in Base64URL format (without padding)
         * Used for KSeF QR code URLs
         */
        fun calculateSha256HashBase64Url(data: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(data.toByteArray(Charsets.UTF_8))
            val base64 = Base64.encodeToString(hashBytes, Base64.NO_WRAP)
            // A 32-byte digest is 44 Base64 chars ending in one '='. Mapping '+' and '/' to '-'
            // and '_' and dropping the '=' leaves 43 URL-safe chars.
            return base64.replace('+', '-').replace('/', '_').replace("=", "")
        }

        /**
         * Generate KSeF QR Code verification URL
         *
         * @param nip Seller NIP tax ID
         * @param issueDate Invoice issue date (ISO format)
         * @param invoiceXml Full invoice XML content
         * @param qrDomain KSeF QR domain for the environment
         * @return Complete QR code verification URL
         */
        fun generateQrVerificationUrl(
            nip: String,
            issueDate: String,
            invoiceXml: String,
            qrDomain: String = "qr-demo.ksef.mf.gov.pl"
        ): String {
            // Ten-character dashed dates starting with a 4-character year are reordered from
            // YYYY-MM-DD to DD-MM-YYYY. Any other input, such as DD-MM-YYYY, passes through
            // unchanged.
            val formattedDate = if (issueDate.contains("-") && issueDate.length == 10) {
                val parts = issueDate.split("-")
                if (parts[0].length == 4) {
                    "${parts[2]}-${parts[1]}-${parts[0]}"
                } else {
                    issueDate
                }
            } else {
                issueDate
            }

            // The hash covers the exact XML string, so any whitespace or encoding change produces
            // a different URL.
            val hashBase64Url = calculateSha256HashBase64Url(invoiceXml)

            // The nip and date are inserted as given, without URL encoding.
            return "https://$qrDomain/client-app/invoice/$nip/$formattedDate/$hashBase64Url"
        }

        /**
         * Decode X.509 certificate and extract public key
         */
        private fun decodePublicKey(certificateBase64: String): PublicKey {
            // Clean up certificate string (remove PEM headers if present)
            val cleanCert = certificateBase64
                .replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\\s".toRegex(), "")

            // Whitespace and PEM markers are already stripped. The decoded bytes must form an
            // X.509 certificate, otherwise generateCertificate throws CertificateException.
            val certBytes = Base64.decode(cleanCert, Base64.NO_WRAP)
            val certFactory = CertificateFactory.getInstance("X.509")
            val certificate = certFactory.generateCertificate(
                ByteArrayInputStream(certBytes)
            )

            return certificate.publicKey
        }

        /**
         * Parse Instant timestamp to epoch milliseconds
         */
        private fun parseTimestampToMillis(timestamp: Instant): Long {
            return timestamp.toEpochMilliseconds()
        }
    }
}
