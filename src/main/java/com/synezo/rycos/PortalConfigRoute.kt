/*
 * Serves the portal config endpoint: it takes the shared portal client from the service's
 * application context and answers 401 if the device is unpaired. Otherwise it relays the fetched
 * config as JSON, or answers 503 with the error message.
 */
package com.synezo.rycos

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/**
 * Returns the device config fetched from the portal as JSON.
 * Responds 401 when the device is not paired and 503 when fetching fails.
 */
suspend fun RoutingContext.portalConfig(service: APIService) {
    val portal = PortalClient.getInstance(service.applicationContext)

    // Pairing is checked first, so fetchConfig is never called for an unpaired device.
    if (!portal.isPaired()) {
        call.response.status(HttpStatusCode.Unauthorized)
        call.respond(mapOf("error" to "Urządzenie nie jest sparowane z portalem"))
        return
    }

    when (val result = portal.fetchConfig()) {
        is PortalResult.Success -> {
            // respondText with an explicit JSON content type writes the data's string form as is,
            // bypassing serialization.
            call.respondText(result.data.toString(), ContentType.Application.Json)
            service.logManager.log("Portal", "GET /portal/config → OK")
        }
        is PortalResult.Error -> {
            call.response.status(HttpStatusCode.ServiceUnavailable)
            call.respond(mapOf("error" to result.message))
            service.logManager.log("Portal", "GET /portal/config → Error: ${result.message}")
        }
    }
}
