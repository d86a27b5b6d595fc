package com.synezo.rycos

import android.util.Log
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import java.security.cert.X509Certificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * LanCommandClient — komunikacja z remote LAN peer.
 */
object LanCommandClient {

    private const val TAG = "LanCommandClient"
    private const val ENDPOINT = "/lan/command"

    // Cache klientów OkHttp dla pinned connections (host:port:certSha256)
    private val clientCache = ConcurrentHashMap<String, OkHttpClient>()

    /**
     * Wysyła komendę JSON do [peer] przez OkHttpClient dla certyfikat-pinned TLS.
     *
     * KLUCZOWE: używamy javax.net.ssl.X509TrustManager aby odrzucić peer z nieznanym cert.
     * LanPeer.certSha256 = SHA-256 certyfikatu TLS peera (hex).
     *
     * @param peer      LanPeer z discovery (host, port, certSha256, displayId)
     * @param command   JSONObject komendy
     * @return          Pair<HttpStatusCode, JSON response body>
     */
    suspend fun sendCommand(
        peer: LanDiscoveryService.LanPeer,
        command: JSONObject
    ): Pair<Int, String> = withContext(Dispatchers.IO) {

        // Dodaj pole 'source': 'lan' do komendy
        command.put("source", "lan")
        val jsonBody = command.toString()

        val url = "https://${peer.host}:${peer.port}$ENDPOINT"
        Log.d(TAG, "LAN → $url [${peer.displayId}]")

        val client = getOrCreateClient(peer)

        val requestBody = jsonBody.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Authorization", "Bearer ${AppSettings.get("api.token", "YOUR_API_TOKEN")}")
            .build()

        try {
            // execute() blocks, which is why the function runs on Dispatchers.IO.
            val response = client.newCall(request).execute()
            // The body is read before close(). A null body becomes "{}" so callers always get a
            // JSON string.
            val responseBody = response.body?.string() ?: "{}"
            val statusCode = response.code
            response.close()

            Log.d(TAG, "LAN ← HTTP $statusCode [${peer.displayId}]")
            Pair(statusCode, responseBody)

        } catch (e: SSLPeerUnverifiedException) {
            Log.e(TAG, "LAN cert pinning FAIL [${peer.displayId}]: ${e.message}")
            Pair(526, """{"error":"Certificate pinning failed — untrusted peer"}""")
        } catch (e: Exception) {
            Log.e(TAG, "LAN błąd połączenia [${peer.displayId}]: ${e.message}")
            // Double quotes are swapped for single quotes so the exception message doesn't end the
            // JSON string early.
            Pair(503, """{"error":"LAN peer niedostępny: ${e.message?.replace("\"", "'")}"}""")
        }
    }

    /**
     * Tworzy OkHttpClient z certificate pinning dla certSha256 peera.
     * Cache: klient jest cachowany per peer (host:port:certSha256).
     *
     * Implementacja przez javax.net.ssl.X509TrustManager:
     * - Weryfikuje SHA-256 certyfikatu serwera przeciwko expected digest
     * - Nie weryfikuje CA chain (self-signed certs)
     * - Nie weryfikuje hostname
     */
    private fun getOrCreateClient(peer: LanDiscoveryService.LanPeer): OkHttpClient {
        // The pin is part of the key, so a peer with a new certificate gets a fresh client. Old
        // entries stay until clearCache().
        val cacheKey = "${peer.host}:${peer.port}:${peer.certSha256}"
        // getOrPut on a ConcurrentHashMap is not atomic, so racing callers may each build a client
        // and only one is kept.
        return clientCache.getOrPut(cacheKey) {
            buildClient(peer)
        }
    }

    private fun buildClient(peer: LanDiscoveryService.LanPeer): OkHttpClient {
        val trustManager = buildPinningTrustManager(peer.certSha256)

        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean this client presents no certificate of its own.
        sslContext.init(null, arrayOf(trustManager), SecureRandom())

        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier { _, _ -> true }
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * X509TrustManager który weryfikuje tylko SHA-256 certyfikatu przeciwko expected hex digest.
     * Przy pustym expected digest odrzuca każdy certyfikat.
     */
    private fun buildPinningTrustManager(expectedSha256Hex: String): X509TrustManager =
        object : X509TrustManager {
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()

            override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}

            override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
                // A peer without a known certSha256 can never be reached.
                if (expectedSha256Hex.isBlank()) {
                    throw SSLPeerUnverifiedException("Brak pina certyfikatu peera")
                }

                // Only the leaf certificate is compared, and the rest of the chain is ignored.
                val serverCert = chain?.firstOrNull()
                    ?: throw SSLPeerUnverifiedException("Pusty łańcuch certyfikatów")

                val actualSha256 = sha256Hex(serverCert.encoded)

                // Case is ignored because the local hex is lowercase while the pin may not be.
                if (!actualSha256.equals(expectedSha256Hex, ignoreCase = true)) {
                    throw SSLPeerUnverifiedException(
                        "Certificate pinning FAIL: expected=$expectedSha256Hex actual=$actualSha256"
                    )
                }
                // Cert matches pin — accept
            }
        }

    private fun sha256Hex(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(data).joinToString("") { "%02x".format(it) }
    }

    /** Czyści cache klientów OkHttp */
    fun clearCache() = clientCache.clear()
}
