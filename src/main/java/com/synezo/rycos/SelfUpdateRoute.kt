/*
 * Handles a self-update request by choosing a download URL: the "update.url" setting, falling back
 * to RYCOS_UPDATE_URL. A non-blank "url" field in a JSON body overrides that choice. The download
 * is then started in a coroutine on the application scope, and "ok" is sent at once without
 * waiting for it.
 */
package com.synezo.rycos

import io.ktor.server.application.Application
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.coroutines.launch
import org.json.JSONObject

suspend fun handleSelfUpdate(
    service: APIService,
    application: Application,
    context: RoutingContext
) {
    service.logManager.log("Request", "/onDevice/selfUpdate received — pobieranie aktualizacji RYCOS")

    var downloadUrl = AppSettings.get("update.url", RYCOS_UPDATE_URL)

    // Pozwalamy na nadpisanie URL przez pole "url" w treści żądania
    try {
        val rawBody = context.call.receiveText()
        if (rawBody.trim().isNotEmpty()) {
            val json = JSONObject(rawBody)
            val customUrl = json.optString("url", "")
            if (customUrl.trim().isNotEmpty()) {
                downloadUrl = customUrl
            }
        }
    } catch (e: Exception) {
         // A malformed body only logs a warning; the configured URL is kept and the update still
         // proceeds.
         service.logManager.log("Warning", "Failed to parse body for custom URL in selfUpdate: ${e.message}")
    }

    service.logManager.log("Info", "Starting update download from $downloadUrl")

    application.launch {
        service.downloadRycosUpdate(downloadUrl)
    }

    context.call.respond(mapOf("status" to "ok", "message" to "Pobieranie aktualizacji RYCOS..."))
}
