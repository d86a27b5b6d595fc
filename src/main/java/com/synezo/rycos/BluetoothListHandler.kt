/*
 * Answers a request for paired Bluetooth printers with the printer list, whether Bluetooth is
 * available, and a formatted timestamp, logging the request and the number of printers returned.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

/**
 * Handler for listing paired Bluetooth printers.
 */
class BluetoothListHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        service.logManager.log("Request", "GET /printer/bluetooth/list")

        val printers = service.bluetoothPrinterManager.listPairedPrinters()
        // There is no try/catch here, so an exception from the printer manager propagates out of
        // handle instead of becoming a JSON error body.
        val response = mapOf(
            "printers" to printers,
            "bluetoothAvailable" to service.bluetoothPrinterManager.isBluetoothAvailable(),
            "timestamp" to convertTimestampToDate(getTimeMillis())
        )

        context.call.respond(response)
        service.logManager.log("Response", "/printer/bluetooth/list: ${printers.size} printers")
    }
}
