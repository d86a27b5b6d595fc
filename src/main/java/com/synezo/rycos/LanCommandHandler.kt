/*
 * Reads the raw request body in its declared charset, parses it as a JSON command and hands it to
 * the MqttService singleton's processCommand. The returned status and body are wrapped in a JSON
 * envelope with the command id, a timestamp and the processing time. A malformed Content-Type
 * fails before the body is read. Any exception during parsing or processing becomes an HTTP 500
 * with an error map. The success path always replies HTTP 200, and the command's own status
 * travels inside the envelope.
 */
package com.synezo.rycos

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveChannel
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * LAN Command Handler
 *
 * Przyjmuje komendy JSON przez LAN i przepuszcza je przez tę samą logikę
 * co MQTT (processCommand).
 */
class LanCommandHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        // Uses UTF-8 when no charset is declared; this sits outside the later try, so a bad header
        // surfaces as BadRequestException rather than a 500.
        val charset = try {
            context.call.request.contentCharset() ?: Charsets.UTF_8
        } catch (ex: BadContentTypeFormatException) {
            throw BadRequestException(
                "Illegal Content-Type format: " +
                context.call.request.headers[HttpHeaders.ContentType], ex
            )
        }

        val body = context.call.receiveChannel().readRemaining().readText(charset)
        service.logManager.log("LAN", "LAN komenda przyjęta: $body")

        try {
            val json = JSONObject(body)
            // A missing id becomes "unknown", so the log line and the reply still carry an
            // identifier.
            val cmdId = json.optString("id", "unknown")

            // Timing covers only command processing: a start at 1000 ms and a finish at 1042 ms
            // give d_total 42.
            val tServerStart = System.currentTimeMillis()

            // ── Przetwarzanie ────────────────────────────────────────
            val mqttService: MqttService = MqttService.getInstance(service.applicationContext)
            val (statusCode, resultBody) = mqttService.processCommand(json)

            val tDone = System.currentTimeMillis()
            val durationMs = tDone - tServerStart

            service.logManager.log("LAN", "LAN [$cmdId] → HTTP $statusCode, czas: ${durationMs}ms")

            // Odpowiedź przez HTTP; wynik wstawiany jako obiekt JSON, a gdy się nie da — jako tekst
            val response = JSONObject().apply {
                put("id",         cmdId)
                put("status",     statusCode)
                // A JSON-object body is nested as an object, while a plain body such as OK stays a
                // string.
                put("result",     try { JSONObject(resultBody) } catch (_: Exception) { resultBody })
                put("ts",         tDone)
                put("d_total",    durationMs)
                put("transport",  "lan")
            }

            context.call.respondText(
                response.toString(),
                ContentType.Application.Json,
                HttpStatusCode.OK
            )

        } catch (e: Exception) {
            service.logManager.log("LAN", "LAN komenda błąd: ${e.message}")
            // The status is set first because respond sends the error map with whatever status is
            // already on the response.
            context.call.response.status(HttpStatusCode.InternalServerError)
            context.call.respond(mapOf("error" to (e.message ?: "Błąd przetwarzania komendy LAN")))
        }
    }
}
