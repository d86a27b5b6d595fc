/*
 * Turns incoming app links that carry a signed JWT into calls against a local HTTP API.
 * handleIntent takes the "token" query parameter and starts a coroutine. processApplink reads the
 * unverified "iss" claim and fetches that issuer's shared secret from a portal, cached per issuer
 * for five minutes in a process-wide map. It then checks the token's HMAC-SHA256 signature and
 * expiry and forwards the claimed path, method and payload to the loopback server. If the token
 * names a callback URL, the local response is posted there, signed with the same secret, and every
 * rejection shows a toast and closes the activity.
 */
package com.synezo.rycos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LinkActivity26 : AppCompatActivity() {

    private lateinit var logManager: LogManager
    /**
     * The 240-second read and write timeouts apply to all three kinds of call made here: portal
     * lookup, local API and callback.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(240, TimeUnit.SECONDS)
        .writeTimeout(240, TimeUnit.SECONDS)
        .build()

    companion object {
        // 5 × 60 × 1000 = 300000 ms, added to the fetch time to give each cache entry its absolute
        // expiry.
        private const val CACHE_TTL_MS = 5 * 60 * 1000L
        // Held in the companion, so cached secrets outlive any single activity instance. Keys are
        // issuer ids, and values pair the secret with its expiry in epoch milliseconds.
        private val keyCache = ConcurrentHashMap<String, Pair<String, Long>>()
    }

    /**
     * Read once per activity instance and sent as the bearer on every local API call.
     */
    private val internalApiBearer = AppSettings.get("api.token", "YOUR_API_TOKEN")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link)

        logManager = LogManager(applicationContext)

        handleIntent(intent)
    }

    /**
     * When the activity is reused for a new link, that intent goes through the same handling and
     * launches its own coroutine.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val data: Uri? = intent.data

        if (data == null) {
            finishActivityWithMessage("Odmowa: Brak danych AppLink")
            return
        }

        // Null and empty tokens are both rejected before any coroutine starts.
        val token = data.getQueryParameter("token")
        if (token.isNullOrEmpty()) {
            finishActivityWithMessage("Odmowa: Brak parametru token")
            return
        }

        // Process the token asynchronously
        lifecycleScope.launch {
            // lifecycleScope ties the work to the activity, so destroying it cancels the coroutine
            // along with any pending network wait.
            processApplink(token)
        }
    }

    private suspend fun processApplink(token: String) {
        try {
            // Split JWT parts to extract 'iss'
            val parts = token.split(".")
            if (parts.size != 3) {
                finishActivityWithMessage("Odmowa: Uszkodzony token JWT")
                return
            }

            // The payload is decoded before verification only to learn which secret to check it
            // with; nothing else from this unverified copy is used.
            val payloadStr = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            val unverifiedPayload = JSONObject(payloadStr)

            // A missing "iss" becomes "" and is rejected below.
            val clientId = unverifiedPayload.optString("iss", "")
            if (clientId.isEmpty()) {
                finishActivityWithMessage("Odmowa: Token nie posiada wymaganego pola 'iss'")
                return
            }

            // Fetch client secret from the portal
            val clientSecret = fetchClientSecret(clientId)
            if (clientSecret == null) {
                logManager.log("AppLink", "Odmowa: Klient '$clientId' nie został znaleziony lub jest nieaktywny.")
                finishActivityWithMessage("Odmowa: Klient nieaktywny / nieznany")
                return
            }

            // Verify JWT using secret
            val verifiedData = verifyAndParseJWT(token, clientSecret)
            // verifiedData is the payload decoded again, and it is returned only after the
            // signature and expiry checks pass.
            if (verifiedData == null) {
                finishActivityWithMessage("Odmowa: Token nieważny lub błędny podpis")
                return
            }

            val path = verifiedData.optString("path", "")
            // Defaults to POST and is upper-cased, so "post" counts as POST; callLocalApi sends
            // every other value as GET.
            val method = verifiedData.optString("method", "POST").uppercase()
            val pld = verifiedData.optString("pld", "")
            val cb = verifiedData.optString("cb", "")
            val reqId = verifiedData.optString("req_id", "")

            // The path must begin with "/" because it is appended straight after the port in the
            // loopback URL.
            if (path.isEmpty() || !path.startsWith("/")) {
                finishActivityWithMessage("Błąd: Brak zdefiniowanej ścieżki API (path)")
                return
            }

            // Authorized successfully -> Route to Proxy
            logManager.log("AppLink", "Zautoryzowano integratora [$clientId]! Ruch Proxy -> $method $path")

            // Call local Ktor endpoint
            val localApiResponse = callLocalApi(path, method, pld)

            // Dispatch callback
            if (cb.isNotEmpty()) {
                // The callback receives whatever callLocalApi returned, including its fallback
                // error JSON.
                sendCallback(cb, localApiResponse, reqId, clientSecret)
            }

            // Close activity automatically
            finish()

        } catch (e: Exception) {
            // Also catches Base64 and JSON parse errors, including JSONException thrown inside
            // fetchClientSecret, which only catches IOException.
            logManager.log("Error", "Przetwarzanie AppLink zakończone błędem: ${e.message}")
            finishActivityWithMessage("Błąd przetwarzania")
        }
    }

    /**
     * Returns null for an unpaired device, a non-2xx status, success false, an empty secret or a
     * network failure. Only found secrets are cached, so failures are retried on the next link.
     */
    private suspend fun fetchClientSecret(clientId: String): String? = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // An entry is used only while now is strictly before its expiry. For example, a fetch at
        // t=1000 expires at 301000, and at t=301000 the portal is asked again; stale entries are
        // overwritten, not removed.
        keyCache[clientId]?.let { (secret, expiry) ->
            if (now < expiry) return@withContext secret
        }

        // Trailing slashes are trimmed so the endpoint path joins with exactly one.
        val portalUrl = AppSettings.get("applink.portal.url", "https://app-portal.example").trimEnd('/')
        val deviceToken = PortalClient.getInstance(this@LinkActivity26).getDeviceToken()
        // Without a device token no portal lookup is attempted.
        if (deviceToken.isNullOrBlank()) {
            logManager.log("Error", "check_client: urządzenie nie jest sparowane z portalem")
            return@withContext null
        }
        val payload = JSONObject()
        payload.put("client_id", clientId)

        val requestBody = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            // Portal proxy endpoint
            .url("$portalUrl/api/v1/applink/client")
            .header("Authorization", "Bearer $deviceToken")
            .post(requestBody)
            .build()

        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    logManager.log("Error", "PHP Proxy error: ${response.code}")
                    return@withContext null
                }

                // A missing body is read as "{}", which lacks the success flag and so yields null.
                val responseBodyStr = response.body?.string() ?: "{}"
                val json = JSONObject(responseBodyStr)

                if (json.optBoolean("success", false)) {
                    val secret = json.optString("client_secret")
                    if (secret.isNotEmpty()) {
                        keyCache[clientId] = Pair(secret, now + CACHE_TTL_MS)
                        return@withContext secret
                    }
                }
                return@withContext null
            }
        } catch (e: IOException) {
            logManager.log("Error", "Supabase Network error: ${e.message}")
            return@withContext null
        }
    }

    /**
     * Always returns a string: the body for any status, "{}" when there is no body, or a fixed
     * error JSON when the connection fails. The port comes from settings, with MainActivity's
     * constant as default.
     */
    private suspend fun callLocalApi(path: String, method: String, pld: String): String = withContext(Dispatchers.IO) {
        val url = "http://127.0.0.1:${AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)}$path"

        val requestBuilder = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $internalApiBearer")

        // Only POST carries pld; for GET the payload is dropped.
        if (method == "POST") {
            val body = pld.toRequestBody("application/json; charset=utf-8".toMediaType())
            requestBuilder.post(body)
        } else {
            requestBuilder.get()
        }

        try {
            client.newCall(requestBuilder.build()).execute().use { response ->
                return@use response.body?.string() ?: "{}"
            }
        } catch (e: IOException) {
            logManager.log("Error", "Błąd połączenia z lokalnym Ktor: ${e.message}")
            return@withContext "{\"error\": \"Błąd wewnętrznego serwera\"}"
        }
    }

    private suspend fun sendCallback(url: String, responseData: String, reqId: String, clientSecret: String) = withContext(Dispatchers.IO) {
        if (!url.startsWith("https://", ignoreCase = true)) {
            logManager.log("Error", "Odrzucono wysłanie callbacku do niezabezpieczonego adresu (HTTP). Wymagany HTTPS!")
            return@withContext
        }

        var finalResponseData = responseData
        // req_id is merged into the body only when the response is a JSON object. Arrays, plain
        // text and unparsable JSON are sent unchanged.
        if (reqId.isNotEmpty()) {
            val trimmed = responseData.trim()
            if (trimmed.startsWith("{")) {
                try {
                    val jsonObj = JSONObject(responseData)
                    jsonObj.put("req_id", reqId)
                    finalResponseData = jsonObj.toString()
                } catch (_: Exception) {
                }
            }
        }

        val body = finalResponseData.toRequestBody("application/json; charset=utf-8".toMediaType())
        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)

        if (reqId.isNotEmpty()) {
            requestBuilder.addHeader("X-Applink-Req-Id", reqId)
        }

        // Signs the exact body being sent, after any req_id merge, so the receiver can recompute
        // it with its copy of the secret.
        val signature = calculateHMAC256(finalResponseData, clientSecret)
        requestBuilder.addHeader("X-Rycos-Signature", signature)

        // The signature and req_id are repeated as query parameters, joined with "&" when the URL
        // already has a query. The standard Base64 signature may contain "+", "/" and "=", hence
        // the URL-encoding. An empty reqId still yields "req_id=".
        val finalUrl = if (url.contains("?")) {
            "$url&signature=${java.net.URLEncoder.encode(signature, "UTF-8")}&req_id=${java.net.URLEncoder.encode(reqId, "UTF-8")}"
        } else {
            "$url?signature=${java.net.URLEncoder.encode(signature, "UTF-8")}&req_id=${java.net.URLEncoder.encode(reqId, "UTF-8")}"
        }

        // Replaces the URL set on the builder above.
        requestBuilder.url(finalUrl)

        val request = requestBuilder.build()

        Log.d("callback", "Wysyłam callback do $url , dane: $finalResponseData")
        try {
            // Any HTTP status is only logged; there is no retry.
            client.newCall(request).execute().use { response ->
                logManager.log("AppLink", "Callback powrócił do integratora: $url, status=${response.code}")
            }
        } catch (e: IOException) {
            logManager.log("Error", "Wysyłanie callbacku nie powiodło się: ${e.message}")
        }
    }

    /**
     * Shared exit for every rejection path: a long toast, then finish.
     */
    private fun finishActivityWithMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The third segment must equal the HMAC-SHA256, keyed with the client secret, of the first two
     * segments joined by ".". The header's contents are never read.
     */
    private fun verifyAndParseJWT(token: String, secret: String): JSONObject? {
        val parts = token.split(".")
        if (parts.size != 3) return null

        val headerB64 = parts[0]
        val payloadB64 = parts[1]
        val signatureB64 = parts[2]

        val signatureBase = "$headerB64.$payloadB64"

        val expectedSignature = calculateHMAC256(signatureBase, secret)
        // Converts standard Base64 to the JWT's base64url form. A 32-byte MAC encodes to 44
        // characters ending in one "=", leaving 43 after trimming.
        val expectedB64Url = expectedSignature.replace("+", "-").replace("/", "_").trimEnd('=')

        // Exact string match, so a segment that keeps its "=" padding fails.
        if (signatureB64 != expectedB64Url) {
            logManager.log("Error", "Przechwycono nieprawidłowy podpis JWT dla integratora")
            return null
        }

        val payloadStr = String(Base64.decode(payloadB64, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
        val payloadJson = JSONObject(payloadStr)

        // exp is in seconds, and absent or zero skips the check. Only a strictly later current
        // second rejects, so the token still passes during its exp second.
        val exp = payloadJson.optLong("exp", 0)
        if (exp > 0) {
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            if (currentTimeSeconds > exp) {
                logManager.log("Error", "Użyto przeterminowanego linku JWT")
                return null
            }
        }

        return payloadJson
    }

    /**
     * Kotlin's toByteArray encodes key and data as UTF-8, and the MAC comes back as padded
     * standard Base64 without line wraps. It is shared by JWT checking and callback signing.
     */
    private fun calculateHMAC256(data: String, key: String): String {
        val sha256_HMAC = Mac.getInstance("HmacSHA256")
        val secreteKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
        sha256_HMAC.init(secreteKey)
        return Base64.encodeToString(sha256_HMAC.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
