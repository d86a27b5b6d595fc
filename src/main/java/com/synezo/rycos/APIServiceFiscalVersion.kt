/*
 * Handles the fiscal version request by refreshing the cached version info and sending it back,
 * or, if anything throws, sending a 500 response with an error payload.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun APIService.fiscalVersion(context: RoutingContext) {
    logManager.log("Request", "/fiscal/version by GET request received.")
    try {
        // info() is read only after refresh() returns, so a refresh failure skips straight to the
        // error branch.
        AplikasaVersionCache.refresh()
        val payload = AplikasaVersionCache.info()
        context.call.respond(payload)
        logManager.log("Response", "/fiscal/version sent: $payload")
    } catch (e: Exception) {
        // The exception message may be null.
        val errorPayload = AplikasaVersionInfo(
            null,
            0,
            null,
            convertTimestampToDate(System.currentTimeMillis()),
            e.message
        )
        // The status is set before respond so the error body goes out as 500.
        context.call.response.status(HttpStatusCode.InternalServerError)
        context.call.respond(errorPayload)
        logManager.log("Response", "/fiscal/version error: ${e.message}")
    }
}
