/*
 * Serves a GET request for battery state: it reads the level and charging flag through
 * BatteryInfoService, stamps them with the current system time, and responds with a map. Any
 * exception during this produces an error map sent with status 500 instead. Either outcome is
 * logged only after it has been sent.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun handlePower(
    service: APIService,
    context: RoutingContext
) {
    service.logManager.log("Request", "/onDevice/power by GET request received.")

    try {
        val batteryInfoService = BatteryInfoService(service.applicationContext)
        val batteryData = batteryInfoService.getBatteryInfo()

        val systemTime = convertTimestampToDate(System.currentTimeMillis())

        // Format response
        val powerData = mapOf(
            "timestamp" to systemTime,
            "batteryLevel" to batteryData.level,
            "isCharging" to batteryData.isCharging
        )

        context.call.respond(powerData)
        service.logManager.log("Response", "/onDevice/power sent: $powerData")

    } catch (e: Exception) {
        val errorData = mapOf(
            "status" to "error",
            "message" to "Failed to get battery info",
            "error" to e.localizedMessage
        )
        // The status is set before respond so the error map goes out as 500 rather than the
        // default 200.
        context.call.response.status(HttpStatusCode.InternalServerError)
        context.call.respond(errorData)
        service.logManager.log("Response", "/onDevice/power sent: $errorData")
    }
}
