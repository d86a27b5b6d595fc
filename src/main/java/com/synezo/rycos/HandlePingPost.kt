/*
 * Answers POST /ping with a plain-text message naming the device model (Build.MODEL) and the
 * current formatted time, logging both the request and the response.
 */
package com.synezo.rycos

import android.os.Build
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

suspend fun RoutingContext.handlePingPost(service: APIService) {
    service.logManager.log("Request", "/ping by POST request received.")
    val currentTimestamp = convertTimestampToDate(getTimeMillis())
    val deviceModel = Build.MODEL
    val responseMessage = "by POST: RYCOS API is working on $deviceModel [$currentTimestamp]"
    call.respondText(responseMessage)
    service.logManager.log("Response", "/ping sent: $responseMessage")
}
