/*
 * Answers a liveness check with a text line giving the device model and the current time, logging
 * both the request and the reply.
 */
package com.synezo.rycos

import android.os.Build
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

class PingHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        service.logManager.log("Request", "/ping by GET request received.")
        // The current time comes from Ktor's getTimeMillis and is formatted by
        // convertTimestampToDate.
        val date = convertTimestampToDate(getTimeMillis())
        val sbTitle = "by GET: SyneZo API service is working on ${Build.MODEL} [$date]"
        context.call.respondText(sbTitle)
        service.logManager.log("Response", "/ping sent: $sbTitle")
    }

}
