/*
 * Answers a KSeF token request after checking that the portal client is paired, then replies with
 * JSON: 401 with an error when unpaired, the token on success, or 503 carrying the client's error
 * message when the fetch fails.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun APIService.portalKsefTokenGet(routing: RoutingContext) {
    val client = com.synezo.rycos.PortalClient.getInstance(applicationContext)
    // Unpaired devices stop here, so fetchKsefToken is only reached once pairing holds.
    if (!client.isPaired()) {
        val errorResponse = mapOf("error" to "Urządzenie nie jest sparowane z portalem")
        routing.call.respond(HttpStatusCode.Unauthorized, errorResponse)
        return
    }
    
    when (val result = client.fetchKsefToken()) {
        is com.synezo.rycos.PortalResult.Success -> {
            val response = mapOf("token" to result.data)
            routing.call.respond(response)
            // The log line records only the outcome, never the token itself.
            logManager.log("Portal", "GET /portal/ksef-token → OK (token retrieved)")
        }
        is com.synezo.rycos.PortalResult.Error -> {
            val errorResponse = mapOf("error" to result.message)
            routing.call.respond(HttpStatusCode.ServiceUnavailable, errorResponse)
            logManager.log("Portal", "GET /portal/ksef-token → Error: ${result.message}")
        }
    }
}
