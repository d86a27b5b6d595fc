/*
 * Handles a request to bond a Bluetooth printer: it reads the request body, picks a device
 * identifier, asks the printer manager to bond it, and replies with the result, the device and a
 * timestamp.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

suspend fun RoutingContext.bondBluetoothPrinter(service: APIService) {
    service.logManager.log("Request", "POST /printer/bluetooth/bond")
    try {
        val request = call.receive<BondDeviceRequest>()
        // The MAC address wins over the name. If both are null, the exception lands in the catch
        // below, as does a body that fails to parse, so the reply is a 500.
        val identifier = request.macAddress ?: request.name ?: throw IllegalArgumentException("Missing macAddress or name")
        val success = service.bluetoothPrinterManager.bondDevice(identifier)
        call.respond(mapOf("success" to success, "device" to identifier, "timestamp" to convertTimestampToDate(getTimeMillis())))
        service.logManager.log("Response", "/printer/bluetooth/bond $identifier: $success")
    } catch (e: Exception) {
        call.response.status(HttpStatusCode.InternalServerError)
        call.respond(mapOf("error" to "Bonding failed: ${e.message}"))
    }
}
