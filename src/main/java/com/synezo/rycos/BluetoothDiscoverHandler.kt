/*
 * Answers a request to discover nearby Bluetooth printers by running a discovery scan on the
 * shared APIService's printer manager and returning the devices it found, whether a scan is still
 * running, and a formatted timestamp. A successful request is logged on arrival and again after
 * the response is sent.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

/**
 * Handler for discovering nearby Bluetooth printers.
 */
class BluetoothDiscoverHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        service.logManager.log("Request", "POST /printer/bluetooth/discover")

        try {
            // Runs before the response object is built, so the device list holds whatever this
            // call returns.
            val devices = service.bluetoothPrinterManager.startDiscovery()

            val response = BluetoothDiscoveryResponse(
                devices = devices,
                discovering = service.bluetoothPrinterManager.isDiscovering(),
                timestamp = convertTimestampToDate(getTimeMillis())
            )

            context.call.respond(response)
            service.logManager.log("Response", "/printer/bluetooth/discover: ${devices.size} devices")

        } catch (e: Exception) {
            // A failure replies 500 with the exception message and writes no Response log entry.
            context.call.respond(
                HttpStatusCode.InternalServerError,
                mapOf("error" to "Discovery failed: ${e.message}")
            )
        }
    }
}
