/*
 * Stands in for: the device's Android Keystore (the JCA provider "AndroidKeyStore"), which Robolectric lacks.
 * LanCertManager generates its LAN TLS key there (KeyPairGenerator "RSA" with a KeyGenParameterSpec: alias,
 * key size, certificate subject, serial number and validity) and reads the key and its self-signed
 * certificate back through KeyStore "AndroidKeyStore". Like the device's, the store keeps each key under its
 * alias with a self-signed certificate for the public key, for the life of the process; unlike the device's,
 * the private key is an ordinary software key.
 *
 * Use: AndroidKeyStoreStub.install() before the app asks for the store. Like the device's, the provider comes
 * last, so only callers that name "AndroidKeyStore" reach it (its RSA key pair generator included).
 * selfSignedCertificate() is shared with the other stand-ins that serve TLS.
 */
package com.synezo.rycos.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DERNull
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator

class AndroidKeyStoreStub : Provider(NAME, "1.0", "Stand-in for the Android Keystore") {

    private class Entry(val key: PrivateKey, val certificate: X509Certificate, val created: Date = Date())

    init {
        putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyPairGenerator", "RSA", RsaGenerator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = RsaGenerator()
        })
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private val entries = ConcurrentHashMap<String, Entry>()

        fun install() {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreStub())
        }
    }

    /** The key store: load(null) only, entries by alias; keys are generated, never imported. */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("Android Keystore is not written to a stream")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            entries[alias]?.let { arrayOf(it.certificate) }
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
        override fun engineSetKeyEntry(alias: String, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw KeyStoreException("Keys are created by KeyPairGenerator in this stand-in")
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw KeyStoreException("Keys are created by KeyPairGenerator in this stand-in")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw KeyStoreException("Certificate entries are not kept by this stand-in")
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? =
            entries.entries.firstOrNull { it.value.certificate == cert }?.key
    }

    /** RSA key pairs from a KeyGenParameterSpec, kept under its alias with a self-signed certificate. */
    class RsaGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw IllegalStateException("Android Keystore keys need a KeyGenParameterSpec")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw IllegalArgumentException("KeyGenParameterSpec required")
            if (random != null) this.random = random
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("not initialised")
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048, random)
            val pair = generator.generateKeyPair()
            val certificate = selfSignedCertificate(
                pair, spec.certificateSubject, spec.certificateSerialNumber,
                spec.certificateNotBefore, spec.certificateNotAfter
            )
            entries[spec.keystoreAlias] = Entry(pair.private, certificate)
            return pair
        }
    }
}

/**
 * A self-signed X.509 v3 certificate (SHA256withRSA) for [pair]; with [loopbackNames] it names 127.0.0.1 and
 * localhost as subject alternative names, so TLS clients accept it for loopback addresses.
 */
fun selfSignedCertificate(
    pair: KeyPair,
    subject: X500Principal,
    serial: BigInteger,
    notBefore: Date,
    notAfter: Date,
    loopbackNames: Boolean = false,
): X509Certificate {
    val algorithm = AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE)
    val name = X500Name.getInstance(subject.encoded)
    val tbs = V3TBSCertificateGenerator().apply {
        setSerialNumber(ASN1Integer(serial))
        setSignature(algorithm)
        setIssuer(name)
        setSubject(name)
        setStartDate(Time(notBefore))
        setEndDate(Time(notAfter))
        setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.public.encoded))
        if (loopbackNames) {
            val names = GeneralNames(arrayOf(GeneralName(GeneralName.iPAddress, "127.0.0.1"), GeneralName(GeneralName.dNSName, "localhost")))
            setExtensions(Extensions(Extension(Extension.subjectAlternativeName, false, names.encoded)))
        }
    }.generateTBSCertificate()
    val signature = Signature.getInstance("SHA256withRSA", "SunRsaSign").run {
        initSign(pair.private)
        update(tbs.encoded)
        sign()
    }
    val certificate = DERSequence(ASN1EncodableVector().apply {
        add(tbs)
        add(algorithm)
        add(DERBitString(signature))
    }).encoded
    return CertificateFactory.getInstance("X.509").generateCertificate(certificate.inputStream()) as X509Certificate
}
