/*
 * Answers an AI text query. The raw request body is parsed as JSON, and the prompt, apiKey and
 * model strings are read from it. A missing or blank prompt or key gets a 400 reply. Otherwise a
 * new AIService is built for this request, and its text goes back with a success flag, the model
 * name and a timestamp. Any exception on the way is logged and becomes a 500 carrying its message.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class AiQueryRoute(private val service: APIService) {
    // Handles AI query requests.
    // Parses JSON body, calls AIService.generateText, and responds with the result (or error).
    suspend fun handle(context: RoutingContext) {
        val call = context.call
        try {
            val jsonBody = call.receiveText()
            var prompt: String? = null
            var apiKey: String? = null
            var model: String? = null

            try {
                // Parse errors, such as malformed JSON or a body that is not an object, are only
                // logged, so all three values stay null and the request ends at the prompt check
                // with 400, not 500.
                val jsonObject = Json.parseToJsonElement(jsonBody).jsonObject
                prompt = jsonObject["prompt"]?.jsonPrimitive?.content
                apiKey = jsonObject["apiKey"]?.jsonPrimitive?.content
                model = jsonObject["model"]?.jsonPrimitive?.content
            } catch (e: Exception) {
                service.logManager.log("Warn", "Failed to parse JSON: ${e.message}")
            }

            if (prompt.isNullOrBlank()) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(mapOf("error" to "Missing 'prompt' field"))
                return
            }

            if (apiKey.isNullOrBlank()) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(mapOf("error" to "Missing 'apiKey' field - API key is required"))
                return
            }

            service.logManager.log("Request", "/ai/query. Model: ${model ?: "default"}")
            
            // The caller's own key is used, and a null model is passed on as given.
            val aiService = AIService(apiKey, model)
            // The reported model falls back to gemini-2.5-flash when model is null or blank, so
            // {"model":" "} reports that name.
            val result = aiService.generateText(prompt)
            
            // A result starting with "AI Error:" is reported as not successful
            call.respond(mapOf(
                "success" to !result.startsWith("AI Error:"),
                "text" to result,
                "model" to (model?.takeIf { it.isNotBlank() } ?: "gemini-2.5-flash"),
                "timestamp" to convertTimestampToDate(getTimeMillis())
            ))
            service.logManager.log("Response", "/ai/query success")

        } catch (e: Exception) {
            // This also catches failures from receiveText and AIService, and the exception message
            // is sent back to the client.
            service.logManager.log("Error", "/ai/query error: ${e.message}")
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond(mapOf("error" to "AI Query failed: ${e.message}"))
        }
    }
}
