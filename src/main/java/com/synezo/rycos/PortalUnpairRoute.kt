/*
 * Unpairs through the shared portal client, logs it and replies success true without checking
 * whether the device was paired.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/** Unpairs the device from the portal. */
suspend fun RoutingContext.portalUnpair(service: APIService) {
    val portal = PortalClient.getInstance(service.applicationContext)
    portal.unpair()
    service.logManager.log("Portal", "Device unpaired from portal")
    call.respond(mapOf("success" to true))
}
