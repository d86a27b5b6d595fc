package com.synezo.rycos

import android.util.Base64
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import kotlin.reflect.typeOf

/**
 * POST /printer/send
 *
 * Body: a [PrinterSendRawRequest] with an optional printer MAC, an optional printer name and base64 ESC/POS data.
 * Both printer MAC and printer name are optional — omitting both prints to the default printer.
 */
suspend fun RoutingContext.printerSendRoute(service: APIService) {
    service.logManager.log("Request", "POST /printer/send")

    try {
        // A missing body is turned into an exception so it takes the same 400 path as a malformed
        // one.
        val request = call.receiveNullable<PrinterSendRawRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<PrinterSendRawRequest>())
        // Invalid base64 throws here, so the request gets a 400 before any printer is used.
        val printData = Base64.decode(request.data, Base64.DEFAULT)

        // Resolve identifier: printer MAC takes priority over printer name.
        // If neither is provided, print to the default printer.
        val identifier = request.printerMac ?: request.printerName

        val result = if (identifier != null) {
            service.bluetoothPrinterManager.print(identifier, printData)
        } else {
            service.bluetoothPrinterManager.printToDefault(printData)
        }
        call.respond(result)

        service.logManager.log("Response", "/printer/send: success=${result.success}, ${printData.size} bytes")
    } catch (e: Exception) {
        val errorResult = PrintResult(
            success = false,
            error = "Invalid request: ${e.message}",
            timestamp = convertTimestampToDate(getTimeMillis())
        )
        // Every exception from the try block is answered as a 400 with success false, including
        // one thrown while printing.
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(errorResult)
    }
}
