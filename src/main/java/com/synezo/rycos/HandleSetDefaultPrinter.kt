/*
 * Handles POST /printer/bluetooth/default: reads a SetDefaultPrinterRequest, passes its identifier
 * to setDefaultPrinter, and answers with the identifier, the resulting default printer name and a
 * timestamp.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

suspend fun RoutingContext.handleSetDefaultPrinter(service: APIService) {
    service.logManager.log("Request", "POST /printer/bluetooth/default")
    try {
        val body = call.receive<SetDefaultPrinterRequest>()
        // macAddress takes priority; name is used only when macAddress is null, and if both are
        // null the exception is answered by the catch below as a 400.
        val deviceIdentifier = body.macAddress ?: body.name ?: throw IllegalArgumentException("Missing macAddress or name")
        service.bluetoothPrinterManager.setDefaultPrinter(deviceIdentifier)
        
        call.respond(mapOf(
            "success" to true,
            "device" to deviceIdentifier,
            "printerName" to service.bluetoothPrinterManager.getDefaultPrinterName(),
            "timestamp" to convertTimestampToDate(getTimeMillis())
        ))
        service.logManager.log("Response", "/printer/bluetooth/default set to $deviceIdentifier")
    } catch (e: Exception) {
        // Every failure here is reported as 400, including a body that fails to parse and errors
        // from setDefaultPrinter; unlike the status handler, nothing is logged.
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(mapOf("error" to "Failed to set default printer: ${e.message}"))
    }
}
