/*
 * Serves the fiscal start endpoint: logs the request, runs startAplikasa123 with the service's
 * client API, and sends back its returned text unchanged.
 */
package com.synezo.rycos

import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class FiscalStartHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        service.logManager.log("Request", "/fiscal/start by GET request received.")
        val dataSaved = startAplikasa123(service.clientApi)
        context.call.respondText(dataSaved)
        service.logManager.log("Response", "/fiscal/start sent: $dataSaved")
    }

}
