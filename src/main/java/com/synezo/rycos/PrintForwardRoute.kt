/*
 * Sends a stored ESC/POS print job to a Bluetooth printer and reports the outcome. The handler
 * reads jobId from the path and parses an optional body. It loads the job bytes from
 * printJobStorage, or downloads them through fiscalReceiptStorage when no local copy exists. It
 * then appends line-feed bytes and prints the requested number of copies, stopping at the first
 * failed copy. The job is marked forwarded only when the last attempt succeeded, and the response
 * is a PrintResult with the byte total from all copies.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

/**
 * POST /printer/jobs/print/{jobId}
 *
 * Pobiera lokalnie zapisany job ESC/POS i wysyła go do zdefiniowanej drukarki BT.
 * Domyślna drukarka używana gdy printerMac/printerName nie zostanie podany.
 *
 * Request body (opcjonalne):
 * {
 *   "printerName": "epson_70-1",
 *   "printerMac": "00:11:22:33:44:55",
 *   "copies": 1,
 *   "feedLines": 2   // puste linie po wydruku; 0 = brak, domyślnie 2
 * }
 */
suspend fun APIService.forwardPrint(context: RoutingContext) = with(context) {
    val jobId = call.parameters["jobId"] ?: run {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(mapOf("error" to "Missing jobId"))
        return@with
    }

    logManager.log("Request", "POST /printer/jobs/print/$jobId")

    // Any exception from receive, such as an empty or malformed body, yields a default
    // PrintForwardRequest, so every body field is optional.
    val forwardRequest = try {
        call.receive<PrintForwardRequest>()
    } catch (_: Exception) {
        PrintForwardRequest()
    }

    // Pobierz dane — lokalnie lub z Supabase Storage
    val localData = printJobStorage.getJobData(jobId)
    val data = localData ?: run {
        logManager.log("Printer", "Local .prn not found for $jobId — downloading from Supabase Storage")
        fiscalReceiptStorage.downloadPrn(jobId)
    }

    if (data == null) {
        call.response.status(HttpStatusCode.NotFound)
        call.respond(PrintResult(
            success = false, jobId = jobId,
            timestamp = convertTimestampToDate(getTimeMillis()),
            error = "Print job $jobId nie znaleziony lokalnie ani w Supabase Storage"
        ))
        return@with
    }

    // Dołącz puste linie po wydruku (feedLines)
    val feedLines = (forwardRequest.feedLines ?: 2).coerceIn(0, 50)
    val dataToPrint = if (feedLines > 0) {
        data + ByteArray(feedLines) { 0x0A }  // 0x0A = LF = newline
    } else {
        data
    }
    logManager.log("Printer", "Print $jobId: ${data.size} B + $feedLines pustych linii (feedLines)")

    var result: PrintResult? = null
    var totalBytesWritten = 0L
    // When copies is 0 or less the range is empty and result stays null, so the response reports
    // success=false with bytesWritten 0.
    for (copy in 1..forwardRequest.copies) {
        // printerMac wins over printerName, and the default printer is used only when both are
        // null.
        val identifier = forwardRequest.printerMac ?: forwardRequest.printerName
        val r = if (identifier != null) {
            bluetoothPrinterManager.print(identifier, dataToPrint)
        } else {
            bluetoothPrinterManager.printToDefault(dataToPrint)
        }
        result = r
        // Bytes add up across copies, with a null count taken as 0; two copies of 100 bytes give
        // 200.
        totalBytesWritten += r.bytesWritten ?: 0L
        if (!r.success) break
        logManager.log("Printer", "Forwarded job $jobId (copy $copy/${forwardRequest.copies})")
    }

    // Zaznacz job jako wysłany do drukarki
    if (result?.success == true) {
        printJobStorage.markForwarded(jobId)
    }

    // Printer name, MAC and error come only from the last attempt, while bytesWritten covers all
    // copies.
    val forwardResult = PrintResult(
        success = result?.success ?: false,
        jobId = jobId,
        printerName = result?.printerName,
        printerMac = result?.printerMac,
        bytesWritten = totalBytesWritten,
        timestamp = convertTimestampToDate(getTimeMillis()),
        error = result?.error,
    )

    call.respond(forwardResult)
    logManager.log("Response", "/printer/jobs/$jobId/forward: success=${forwardResult.success}")
}
