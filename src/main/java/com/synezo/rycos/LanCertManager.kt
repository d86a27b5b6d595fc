/*
 * Keeps one self-signed RSA TLS identity per device. The private key is generated inside Android
 * KeyStore under a fixed alias, and its certificate is cached as Base64 in private
 * SharedPreferences. The certificate loads lazily on first use of any public method. The stored
 * copy is reused only when it parses and the key alias still exists; otherwise a new key pair and
 * certificate are generated and saved. Fingerprint methods hash either the whole certificate or
 * only its public key, while the keystore and SSLContext builders pair the KeyStore key with the
 * certificate for presentation in TLS handshakes.
 */
package com.synezo.rycos

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal

/**
 * LanCertManager — generowanie i zarządzanie self-signed certyfikatem TLS dla LAN Commands.
 *
 * Każde urządzenie generuje własny certyfikat TLS w Android KeyStore.
 * Klucz prywatny TLS nie opuszcza Android KeyStore.
 *
 * Klucz prywatny: RSA 2048, alias = "rycos_lan_tls_key" w AndroidKeyStore
 * Certyfikat: zapisany (Base64) w SharedPrefs, ważny 10 lat
 */
class LanCertManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "LanCertManager"
        private const val PREF_NAME = "lan_cert_prefs"
        private const val PREF_CERT_BASE64 = "lan_cert_b64"
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        const val KEY_ALIAS = "rycos_lan_tls_key"

        /**
         * Volatile so a fully built instance published by one thread is seen by others on the
         * unsynchronized fast path of getInstance.
         */
        @Volatile private var instance: LanCertManager? = null

        fun getInstance(context: Context): LanCertManager {
            return instance ?: synchronized(this) {
                // Double-checked under the lock so only one instance is ever created; the
                // application context is stored so no shorter-lived context is kept alive.
                instance ?: LanCertManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Kotlin's default synchronized lazy means concurrent first callers share a single
     * load-or-generate; if it throws, the next access tries again.
     */
    private val certificate: X509Certificate by lazy { getOrCreateCertificate() }

    // ── Public API ────────────────────────────────────────────────────────────────

    /**
     * SHA-256 certyfikatu TLS (hex).
     */
    fun getCertSha256Hex(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Each byte becomes two lowercase hex digits (byte -1 gives "ff"), so the result is 64
        // characters. LanCommandClient's trust manager compares a peer's full-certificate digest
        // in this same form, ignoring case.
        return digest.digest(certificate.encoded).joinToString("") { "%02x".format(it) }
    }

    /**
     * Pin SHA-256 klucza publicznego certyfikatu dla OkHttp ("sha256/<base64>").
     */
    fun getCertSha256OkHttpPin(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Only the encoded public key is hashed, so this pin stays the same for any certificate
        // over the same key but changes whenever a new key pair is generated.
        val publicKeyBytes = certificate.publicKey.encoded
        val hash = Base64.encodeToString(digest.digest(publicKeyBytes), Base64.NO_WRAP)
        return "sha256/$hash"
    }

    /**
     * Zwraca in-memory KeyStore z kluczem + certyfikatem TLS do konfiguracji KeyManagerFactory.
     */
    fun buildInMemoryKeyStore(): KeyStore {
        // The certificate's first use generates the key pair, so it must come before the key is read.
        val cert = certificate
        val ks = KeyStore.getInstance(KEYSTORE_PROVIDER)
        // AndroidKeyStore must be loaded with a null parameter before entries can be read.
        ks.load(null)
        val key = ks.getKey(KEY_ALIAS, null) as? PrivateKey
            ?: error("Brak klucza prywatnego LAN w Android KeyStore")
        val kStore = KeyStore.getInstance(KeyStore.getDefaultType())
        kStore.load(null, null)
        // The entry holds the KeyStore key object alongside the certificate as a one-element
        // chain, under an empty password.
        kStore.setKeyEntry(KEY_ALIAS, key, CharArray(0), arrayOf(cert))
        return kStore
    }

    /**
     * SSLContext z kluczem TLS z Android KeyStore i certyfikatem LAN.
     */
    fun getSslContext(): SSLContext {
        KeyStore.getInstance(KEYSTORE_PROVIDER).load(null)
        val inMemKs = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }

        // The certificate's first use generates the key pair, so it must come before the key is read.
        val cert = certificate
        val androidKs = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
        val privateKey = androidKs.getKey(KEY_ALIAS, null) as? PrivateKey
            ?: error("Klucz prywatny LAN TLS nie znaleziony w KeyStore")

        inMemKs.setKeyEntry(KEY_ALIAS, privateKey, null, arrayOf(cert))

        // The factory reads the in-memory entry, so the handshake presents this certificate and
        // signs with the KeyStore key.
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(inMemKs, null)

        return SSLContext.getInstance("TLS").apply {
            // Null trust managers make the context use the platform defaults for verifying the
            // other side.
            init(kmf.keyManagers, null, SecureRandom())
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────────

    private fun getOrCreateCertificate(): X509Certificate {
        val saved = prefs.getString(PREF_CERT_BASE64, null)
        // A missing or blank value skips parsing and goes straight to generation.
        if (!saved.isNullOrBlank()) {
            try {
                val certBytes = Base64.decode(saved, Base64.NO_WRAP)
                val cf = CertificateFactory.getInstance("X.509")
                val cert = cf.generateCertificate(ByteArrayInputStream(certBytes)) as X509Certificate

                // Sprawdź czy klucz nadal istnieje w Android KeyStore
                val ks = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
                // A stored certificate is useless without its private key, so losing the alias
                // (for example after keystore data is cleared) forces regeneration.
                if (ks.containsAlias(KEY_ALIAS)) {
                    Log.d(TAG, "Załadowano istniejący certyfikat LAN TLS. SHA-256=${sha256Hex(cert)}")
                    return cert
                }
                Log.w(TAG, "Cert istnieje w prefs, ale brak klucza w KeyStore — regeneruję")
            } catch (e: Exception) {
                // Any decode or parse failure falls through to generating a fresh identity rather
                // than failing the caller.
                Log.w(TAG, "Błąd odczytu certyfikatu LAN: ${e.message} — regeneruję")
            }
        }
        return generateCertificate()
    }

    private fun generateCertificate(): X509Certificate {
        Log.i(TAG, "Generowanie nowego self-signed certyfikatu LAN TLS (RSA-2048)...")

        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            KEYSTORE_PROVIDER
        )

        // Certyfikat ważny 10 lat
        val notBefore = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time
        // Validity starts one day in the past so a peer whose clock runs up to a day behind still
        // accepts the certificate.
        val notAfter  = Calendar.getInstance().apply { add(Calendar.YEAR, 10) }.time

        // Limits the key to signing and verifying with PKCS#1 padding and SHA-256 or SHA-512. The
        // subject, serial, and validity set here go into the self-signed certificate
        // AndroidKeyStore creates with the key.
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        )
            .setKeySize(2048)
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
            .setCertificateSubject(
                X500Principal("CN=rycos-lan, O=SyneZo, C=PL")
            )
            .setCertificateSerialNumber(
                BigInteger.valueOf(SecureRandom().nextLong().let { if (it < 0) -it else it })
            )
            .setCertificateNotBefore(notBefore)
            .setCertificateNotAfter(notAfter)
            .setIsStrongBoxBacked(false)
            .build()

        keyPairGenerator.initialize(spec)
        keyPairGenerator.generateKeyPair()

        Log.i(TAG, "Klucz RSA-2048 wygenerowany w Android KeyStore (alias=$KEY_ALIAS)")

        // Pobierz certyfikat z KeyStore
        val ks = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
        // The certificate is read back from the keystore because key generation issues it there,
        // not through this code.
        val cert = ks.getCertificate(KEY_ALIAS) as X509Certificate

        // Zapisz certyfikat Base64 w SharedPrefs
        val certBase64 = Base64.encodeToString(cert.encoded, Base64.NO_WRAP)
        // apply() writes asynchronously, so the Base64 copy may reach disk after this method
        // returns.
        prefs.edit().putString(PREF_CERT_BASE64, certBase64).apply()

        Log.i(TAG, "Certyfikat LAN TLS gotowy. SHA-256=${sha256Hex(cert)}")
        return cert
    }

    /**
     * Same lowercase-hex form as getCertSha256Hex, used here only for log output.
     */
    private fun sha256Hex(cert: X509Certificate): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(cert.encoded).joinToString("") { "%02x".format(it) }
    }
}
