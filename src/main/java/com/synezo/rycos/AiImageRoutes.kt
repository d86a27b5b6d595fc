/*
 * Serves two AI routes that end in the same answer format. /ai/image reads a multipart form with
 * an uploaded image and calls AIService directly. /ai/photo reads a JSON body, starts
 * PhotoBridgeActivity on the main thread to take the photo, and suspends until that activity's
 * reply completes a deferred. Both routes check apiKey first and answer 400 when it is blank, and
 * they turn any other exception into a 500 carrying its message. lastPhotoResult is service state
 * that holds the one pending /ai/photo request; a newer request ends the older one before taking
 * its place.
 */
package com.synezo.rycos

import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * POST /ai/image: multipart form with the fields apiKey (required), prompt, model and the image
 * file part "photo" (collected by MultipartPartHandler) → AIService.analyzeImage. Answers like
 * /ai/query: {success, text, model, timestamp}.
 */
suspend fun APIService.handleAiImage(context: RoutingContext) {
    val call = context.call
    try {
        // The holders start with null elements, and MultipartPartHandler writes into them, so a
        // field absent from the form stays null here.
        val prompt = Ref.ObjectRef<String?>()
        val apiKey = Ref.ObjectRef<String?>()
        val model = Ref.ObjectRef<String?>()
        val imageBytes = Ref.ObjectRef<ByteArray?>()
        val partHandler = MultipartPartHandler(prompt, apiKey, model, imageBytes)
        // Every part is handed to the handler before any check runs, so a missing apiKey is only
        // noticed after the whole upload has been read.
        call.receiveMultipart().forEachPart { partHandler.handle(it) }

        // apiKey is checked before the image, so a form lacking both gets the apiKey error.
        if (apiKey.element.isNullOrBlank()) {
            call.respond(HttpStatusCode.BadRequest, mapOf("error" to "Missing 'apiKey' field - API key is required"))
            return
        }
        val bytes = imageBytes.element
        // An empty "photo" part is treated the same as no part at all.
        if (bytes == null || bytes.isEmpty()) {
            call.respond(HttpStatusCode.BadRequest, mapOf("error" to "Missing 'photo' file part"))
            return
        }

        logManager.log("Request", "/ai/image. ${bytes.size} bytes. Model: ${model.element ?: "default"}")
        // prompt and model go to AIService as they are, possibly null; a null model is only shown
        // as "default" in the log.
        val result = AIService(apiKey.element, model.element).analyzeImage(bytes.inputStream(), prompt.element)
        call.respond(aiResult(result, model.element))
        logManager.log("Response", "/ai/image success")
    } catch (e: Exception) {
        logManager.log("Error", "/ai/image error: ${e.message}")
        call.respond(HttpStatusCode.InternalServerError, mapOf("error" to "AI Image failed: ${e.message}"))
    }
}

/**
 * POST /ai/photo: JSON body {prompt, apiKey (required), model} → PhotoBridgeActivity takes a photo
 * with the camera and has AIService analyse it; its one reply (ACTION_HANDLE_PHOTO_RESULT)
 * completes lastPhotoResult. Answers like /ai/query.
 */
suspend fun APIService.handleAiPhoto(context: RoutingContext) {
    val call = context.call
    try {
        var prompt: String? = null
        var apiKey: String? = null
        var model: String? = null
        try {
            // A body that is not a JSON object, or a field that is not a primitive, lands in the
            // catch below with only a warning; the fields still null then fail the apiKey check
            // with 400.
            val jsonObject = Json.parseToJsonElement(call.receiveText()).jsonObject
            prompt = jsonObject["prompt"]?.jsonPrimitive?.content
            apiKey = jsonObject["apiKey"]?.jsonPrimitive?.content
            model = jsonObject["model"]?.jsonPrimitive?.content
        } catch (e: Exception) {
            logManager.log("Warn", "Failed to parse JSON: ${e.message}")
        }

        if (apiKey.isNullOrBlank()) {
            call.respond(HttpStatusCode.BadRequest, mapOf("error" to "Missing 'apiKey' field - API key is required"))
            return
        }

        logManager.log("Request", "/ai/photo. Model: ${model ?: "default"}")
        val photoIntent = Intent(this, PhotoBridgeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("com.synezo.rycos.REQUEST_PROMPT", prompt)
            putExtra("apiKey", apiKey)
            putExtra("model", model)
        }
        val photoDeferred = CompletableDeferred<String>()
        // Completing the previous deferred releases any older request still waiting with an
        // "Error…" text, which aiResult reports as success=false; on an already completed
        // deferred, complete does nothing.
        lastPhotoResult.complete("Error: superseded by a newer request")
        lastPhotoResult = photoDeferred
        // startActivity runs on the main looper, while the route suspends on await without a
        // timeout until PhotoBridgeActivity replies or a newer /ai/photo supersedes this one.
        Handler(Looper.getMainLooper()).post {
            startActivity(photoIntent)
        }
        val result = photoDeferred.await()
        call.respond(aiResult(result, model))
        logManager.log("Response", "/ai/photo success")
    } catch (e: Exception) {
        logManager.log("Error", "/ai/photo error: ${e.message}")
        call.respond(HttpStatusCode.InternalServerError, mapOf("error" to "AI Photo failed: ${e.message}"))
    }
}

/** AIService answers "AI Error: …" and PhotoBridgeActivity "Error…" on failure. */
private fun aiResult(result: String, model: String?): Map<String, Any> = mapOf(
    "success" to !(result.startsWith("AI Error:") || result.startsWith("Error")),
    "text" to result,
    "model" to (model?.takeIf { it.isNotBlank() } ?: "gemini-2.5-flash"),
    "timestamp" to convertTimestampToDate(getTimeMillis())
)
