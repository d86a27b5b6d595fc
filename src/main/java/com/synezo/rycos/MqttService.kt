package com.synezo.rycos

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Remote commands for this device. A command asks for one call of the local API, the same proxy call as
 * LinkActivity26 makes: {"id", "path", "method" (POST default, or GET), "pld" (the body: JSON object or
 * text)}; processCommand answers the API's status and body. LAN peers send commands through
 * POST /lan/command (LanCommandHandler).
 *
 * The screens show an MQTT transport, but no broker address, topic or client appears in the app, so this
 * service holds no broker connection: isConnected() is false and the LAN route is the commands' transport.
 */
class MqttService private constructor(private val context: Context) {

    companion object {
        @Volatile private var instance: MqttService? = null

        fun getInstance(context: Context): MqttService {
            return instance ?: synchronized(this) {
                instance ?: MqttService(context.applicationContext).also { instance = it }
            }
        }
    }

    private val logManager by lazy { LogManager(context) }

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(240, TimeUnit.SECONDS)
        .writeTimeout(240, TimeUnit.SECONDS)
        .build()

    /** No broker is named anywhere, so there is never a broker connection. */
    fun isConnected(): Boolean = false

    /** Runs [command] against the local API; returns (HTTP status, response body). */
    suspend fun processCommand(command: JSONObject): Pair<Int, String> = withContext(Dispatchers.IO) {
        val path = command.optString("path", "")
        if (!path.startsWith("/")) {
            return@withContext Pair(400, JSONObject().put("error", "Brak zdefiniowanej ścieżki API (path)").toString())
        }
        val method = command.optString("method", "POST").uppercase()
        val pld = if (command.isNull("pld")) "" else command.get("pld").toString()

        val port = AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)
        val requestBuilder = Request.Builder()
            .url("http://127.0.0.1:$port$path")
            .header("Authorization", "Bearer ${AppSettings.get("api.token", "YOUR_API_TOKEN")}")
        if (method == "POST") {
            requestBuilder.post(pld.toRequestBody("application/json; charset=utf-8".toMediaType()))
        } else {
            requestBuilder.get()
        }

        try {
            client.newCall(requestBuilder.build()).execute().use { response ->
                Pair(response.code, response.body?.string() ?: "{}")
            }
        } catch (e: IOException) {
            logManager.log("Error", "Komenda $method $path: błąd połączenia z lokalnym API: ${e.message}")
            Pair(503, JSONObject().put("error", "Lokalne API niedostępne: ${e.message}").toString())
        }
    }
}
