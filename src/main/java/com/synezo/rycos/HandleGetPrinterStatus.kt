/*
 * Builds a snapshot of the print subsystem for GET /printer/status and sends it as a
 * PrinterSystemStatus. The snapshot holds the capture server's state, the default and paired
 * Bluetooth printers, and the job counts from printJobStorage. Any exception while collecting it
 * becomes a 500 response.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

suspend fun RoutingContext.handleGetPrinterStatus(service: APIService) {
    service.logManager.log("Request", "GET /printer/status")

    try {
        // Get default Bluetooth printer
        val defaultBtMac = service.bluetoothPrinterManager.getDefaultPrinterMac()
        // Both capture-server fields are read here, before the response is built.
        val captureServerRunning = service.printCaptureServer.isRunning
        val lastError = service.printCaptureServer.lastError

        val captureServerStatus = CaptureServerStatus(
            running = captureServerRunning,
            lastError = lastError
        )

        // hasDefaultPrinter depends only on the MAC: a null MAC gives false even if
        // getDefaultPrinterName, which is called separately, returns a name.
        val bluetoothPrinterStatus = BluetoothPrinterStatus(
            hasDefaultPrinter = defaultBtMac != null,
            defaultPrinterName = service.bluetoothPrinterManager.getDefaultPrinterName(),
            defaultPrinterMac = defaultBtMac,
            pairedPrinters = service.bluetoothPrinterManager.listPairedPrinters()
        )

        val systemStatus = PrinterSystemStatus(
            captureServer = captureServerStatus,
            bluetoothPrinter = bluetoothPrinterStatus,
            queuedJobsCount = service.printJobStorage.pendingJobCount(),
            totalJobsCount = service.printJobStorage.totalJobCount(),
            timestamp = convertTimestampToDate(getTimeMillis())
        )

        call.respond(systemStatus)
        service.logManager.log("Response", "/printer/status sent")

    } catch (e: Exception) {
        // Failures from the managers or storage above end up here; the exception is logged and
        // answered with 500 and its message, not rethrown.
        service.logManager.log("Error", "/printer/status error: ${e.message}")
        call.response.status(HttpStatusCode.InternalServerError)
        call.respond(mapOf("error" to "Failed to get printer status: ${e.message}"))
    }
}
