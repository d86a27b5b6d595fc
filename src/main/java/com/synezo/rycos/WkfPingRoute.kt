package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * WKF ping: whether the cash register (Aplikasa 123) answers, and its unique number.
 * The shared-key dates come from nowhere on this device, so the list is empty.
 */
internal suspend fun APIService.handleWkfPing(context: RoutingContext) {
    logManager.log("Request", "WKF ping received")
    val online = !startAplikasa123(clientApi).contains("error")
    val details = WkfResponsePingDetails(
        uniqueNumber = if (online) AplikasaInfoCache.get(clientApi).cashRegisterId else null,
        isCashRegisterOnline = online,
        avaiableSharedKeyDates = emptyList()
    )
    val response = WkfResponsePing(details, 200, "OK")
    logManager.log("Response", "Sent WKF ping response: $response")
    context.call.respond(response)
}
