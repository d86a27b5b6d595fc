/*
 * Reports the portal client's pairing flag and identifiers as a map, then logs the pairing state.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * GET /portal/status
 *
 * Returns the current portal pairing state and identifiers.
 */
suspend fun RoutingContext.portalStatusRoute(service: APIService) {
    val client = PortalClient.getInstance(service.applicationContext)
    // Null identifiers become empty strings, so every key always appears in the response.
    val response = mapOf(
        "paired"     to client.isPaired(),
        "company_id" to (client.companyId ?: ""),
        "app_type"   to (client.appType   ?: ""),
        "device_id"  to (client.deviceId  ?: ""),
        "display_id" to (client.displayId ?: "")
    )
    call.respond(response)
    // isPaired() is read again here, separately from the value already sent.
    service.logManager.log("Portal", "GET /portal/status → paired=${client.isPaired()}")
}
