/*
 * Asks the portal client to report status and replies with an ok flag.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun APIService.portalStatusPost(routing: RoutingContext) {
    val client = com.synezo.rycos.PortalClient.getInstance(applicationContext)
    if (!client.isPaired()) {
        val errorResponse = mapOf("ok" to false, "reason" to "not_paired")
        // Unpaired devices get ok false with reason not_paired, sent with the default status
        // rather than an error code.
        routing.call.respond(errorResponse)
        return
    }
    
    client.reportStatus()
    routing.call.respond(mapOf("ok" to true))
    logManager.log("Portal", "POST /portal/status → reported")
}
