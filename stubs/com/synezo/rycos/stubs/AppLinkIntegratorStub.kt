/*
 * Stands in for: an integrator that drives the app through app links (a till, a web shop), on 127.0.0.1.
 * - It makes the links: LinkActivity's rycos://link?cmd=&idb=&vid=&pld=<base64> and LinkActivity26's signed
 *   rycos://link26?token=<HS256 JWT, iss = client id, signed with the client secret> carrying path, method,
 *   pld, cb, req_id and exp.
 * - It receives the callbacks: LinkActivity's {vid, rets=<base64 JSON>} on plain HTTP (httpUrl) and
 *   LinkActivity26's HTTPS callbacks (httpsUrl; LinkActivity26 sends only to https), whose X-Rycos-Signature
 *   header (Base64 HMAC-SHA256 of the body with the client secret) it checks: 200 when it holds, else 401.
 *   Each callback is recorded.
 * The client secret is the one the portal hands the device for this client id (the portal stand-in must know
 * the pair). The HTTPS side uses a self-signed certificate for 127.0.0.1 that start() adds to this JVM's
 * trust store (javax.net.ssl.trustStore: the JDK's CAs plus this certificate).
 */
package com.synezo.rycos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal
import org.json.JSONObject

class AppLinkIntegratorStub(
    val clientId: String = "integrator-standin",
    val clientSecret: String = UUID.randomUUID().toString(),
) {
    /** One callback: [rets] = LinkActivity's decoded result; [signatureValid] = LinkActivity26's signature check. */
    data class Callback(
        val secure: Boolean,
        val path: String,
        val reqId: String?,
        val body: String,
        val rets: String?,
        val signatureValid: Boolean?,
    )

    private val callbacks = CopyOnWriteArrayList<Callback>()
    private var http: HttpServer? = null
    private var https: HttpsServer? = null

    val httpUrl: String get() = "http://127.0.0.1:${http!!.address.port}"
    val httpsUrl: String get() = "https://127.0.0.1:${https!!.address.port}"

    fun callbacks(): List<Callback> = callbacks.toList()

    fun start(): AppLinkIntegratorStub {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex -> ex.use { receive(it, secure = false) } }
            start()
        }
        val tls = tlsContext()
        https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex -> ex.use { receive(it, secure = true) } }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        https?.stop(0)
    }

    /** LinkActivity's link: the payload travels Base64-encoded. */
    fun link(cmd: String, pld: String, idb: String = "", vid: String = "standin-vid"): String =
        "rycos://link?cmd=${enc(cmd)}&idb=${enc(idb)}&vid=${enc(vid)}&pld=${enc(Base64.getEncoder().encodeToString(pld.toByteArray()))}"

    /** LinkActivity26's link, signed with [secret] (another secret gives a link the app must refuse). */
    fun signedLink(
        path: String,
        method: String = "GET",
        pld: String = "",
        reqId: String = UUID.randomUUID().toString(),
        callbackPath: String = "/applink/callback",
        expiresInSeconds: Long = 300,
        secret: String = clientSecret,
    ): String {
        val url = Base64.getUrlEncoder().withoutPadding()
        val header = url.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = url.encodeToString(JSONObject().apply {
            put("iss", clientId)
            put("path", path)
            put("method", method)
            put("pld", pld)
            put("cb", httpsUrl + callbackPath)
            put("req_id", reqId)
            put("exp", System.currentTimeMillis() / 1000 + expiresInSeconds)
        }.toString().toByteArray())
        val signature = url.encodeToString(hmac("$header.$payload".toByteArray(), secret))
        return "rycos://link26?token=${enc("$header.$payload.$signature")}"
    }

    private fun receive(ex: HttpExchange, secure: Boolean) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val rets = if (secure) null else runCatching {
            String(Base64.getDecoder().decode(JSONObject(body).getString("rets")))
        }.getOrNull()
        val signatureValid = if (!secure) null else {
            val expected = Base64.getEncoder().encodeToString(hmac(body.toByteArray(), clientSecret))
            ex.requestHeaders.getFirst("X-Rycos-Signature") == expected && query["signature"] == expected
        }
        val reqId = ex.requestHeaders.getFirst("X-Applink-Req-Id") ?: query["req_id"]
        callbacks += Callback(secure, ex.requestURI.path, reqId, body, rets, signatureValid)
        println("AppLink integrator: callback ${ex.requestURI.path} req=$reqId signatureValid=$signatureValid rets=$rets body=${body.take(200)}")

        val ok = signatureValid != false
        val answer = JSONObject().put("ok", ok).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (ok) 200 else 401, answer.size.toLong())
        ex.responseBody.write(answer)
    }

    private fun hmac(data: ByteArray, secret: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
            doFinal(data)
        }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Self-signed certificate for 127.0.0.1, served here and trusted by this JVM's TLS clients. */
    private fun tlsContext(): SSLContext {
        val pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair()
        val now = System.currentTimeMillis()
        val cert = selfSignedCertificate(
            pair, X500Principal("CN=127.0.0.1, O=AppLink integrator stand-in"), BigInteger.valueOf(now),
            Date(now - 86_400_000L), Date(now + 365 * 86_400_000L), loopbackNames = true
        )
        val keys = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("standin", pair.private, CharArray(0), arrayOf(cert))
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, CharArray(0)) }

        // Trust: the JDK's CAs plus this certificate
        val trust = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        File(System.getProperty("java.home"), "lib/security/cacerts").takeIf { it.isFile }?.inputStream()?.use { input ->
            val cacerts = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(input, "changeit".toCharArray()) }
            for (alias in cacerts.aliases()) {
                if (cacerts.isCertificateEntry(alias)) trust.setCertificateEntry(alias, cacerts.getCertificate(alias))
            }
        }
        trust.setCertificateEntry("applink-integrator-standin", cert)
        val file = File.createTempFile("rycos-standin-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trust.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")

        // The first TLS provider (Conscrypt under Robolectric, where the JDK's own TLS engine cannot start)
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }
}
