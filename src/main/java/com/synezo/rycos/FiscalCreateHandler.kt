/*
 * Handles a request to issue a fiscal receipt. It starts the fiscal service, issues the receipt
 * with retries, maps the reply onto a CreatedFR response and, if the request asks for it, waits
 * for the print job and sends it to the default Bluetooth printer. Each failure path responds with
 * created set to false and returns early. Issuing and print capture share printJobMutex, and the
 * success response is sent only after that lock is released.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.ToNumberPolicy
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handler for POST `/fiscal/create`: issues a fiscal receipt through Aplikasa 123
 * and optionally forwards the captured print job to the Bluetooth printer.
 */

// Issuing and print capture run one request at a time, here and in IssueViaAplikasaV2, so a
// captured print job belongs to that receipt.
internal val printJobMutex = Mutex()

internal suspend fun RoutingContext.handleFiscalCreate(service: APIService) {
    val requestFR = call.receive<FRCreateRequest>()
    // Only this copy, with the password replaced, goes into the log; requestFR keeps the real
    // password for issuing.
    val maskedrequestFR = requestFR.copy(authVCR = requestFR.authVCR?.copy(passwordVCR = "****"))
    service.logManager.log("Request", "/fiscal/create by POST request received: $maskedrequestFR")

    // LONG_OR_DOUBLE turns untyped JSON numbers into Long when they have no fraction, such as 3
    // becoming 3L rather than 3.0, and into Double otherwise.
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    var frcreated = CreatedFR()
    var frc = FiscalReceipt()
    var frdoc = FROutput()

    val start123 = startAplikasa123(service.clientApi)
    // Any reply containing the substring "error" anywhere counts as a start failure.
    if (start123.contains("error")) {
        // The reply is parsed as the JSON-RPC error shape and then rebuilt into a FiscalError, so
        // only the fields the two classes share are carried over.
        val node: JsonElement = gson.toJsonTree(gson.fromJson<Jsonrpc123OutError>(start123, Jsonrpc123OutError::class.java))
        val result = gson.fromJson(node, FiscalError::class.java)
        frcreated.errorDescription = "${result.error}".trim()
        frcreated.created = false
        frcreated.error = result.error
        call.respond(frcreated)
        return
    }

    service.cashierAPI.nazwa = "Właściciel"
    // Retrieve stored owner password from SecureSharePreferences
    service.cashierAPI.haslo = service.securePrefs.getValue("aplikasa_owner_password") ?: "0000"

    // Fiscal receipt issuing with retry
    printJobMutex.withLock {
    // withLock is inline, so the early returns below still release the mutex.
    val outfrcreate = service.createFRAplikasa123WithRetry(service.clientApi, service.cashierAPI, requestFR)

    // Issuing output with a top-level "code" member is treated as a failure.
    if (outfrcreate.replyMember("code") != null) {
        val result = gson.fromJson(outfrcreate, ErrorDetails::class.java)
        frcreated.errorDescription = "$result".trim()
        frcreated.error = result
        frcreated.created = false
        call.respond(frcreated)
        return
    }
    // Reaching this line means the reply had no "code" member and is read as a successful issue.
    val result = gson.fromJson(outfrcreate, ParagonWy::class.java)
    frcreated.idVCR = result.nrUnikatKasy
    frcreated.externalrefFR = requestFR.header?.externalrefFR
    frcreated.created = result.wystawiony
    // A fixed success text keeps errorDescription in the same format as a real ErrorDetails.
    frcreated.errorDescription = "ErrorDetails(code=000, message=NONE)"
    frc.canceled = result.paragonWystawiony?.anulowany
    frc.JPKID = result.paragonWystawiony?.jpkId
    frc.docnumberFR = result.paragonWystawiony?.nrDok
    frc.numberFR = result.paragonWystawiony?.nrParagonu
    frc.PTUAmount = result.paragonWystawiony?.sumaPtu
    frc.grossAmount = result.paragonWystawiony?.sumaBrutto
    frc.paymentAmount = result.paragonWystawiony?.doZaplaty
    frc.currency = result.paragonWystawiony?.waluta
    frcreated.fiscalReceipt = frc
    frdoc.pdf = result.paragonWystawiony?.dokument?.pdf
    frcreated.output = frdoc

    // Auto-print: wait for the print job and forward to BT printer
    if (requestFR.autoPrint == true) {
        try {
            val captureDeferred = CompletableDeferred<PrintJobInfo>()
            // The deferred is stored on the service before waiting, so a print job reported during
            // the wait can be handed to this request.
            service.lastCapturedPrintJob = captureDeferred
            // If no job arrives within 5000 ms, the result is null and the await is cancelled.
            val capturedJob = withTimeoutOrNull(5000L) { captureDeferred.await() }
            // The field is cleared whether or not a job arrived, so a later job is not matched to
            // this receipt.
            service.lastCapturedPrintJob = null
            if (capturedJob != null) {
                // Correlate job with receipt
                service.printJobStorage.correlateJob(capturedJob.jobId, frc.docnumberFR, frc.JPKID)
                service.logManager.log("Printer", "Correlated job ${capturedJob.jobId} with receipt ${frc.docnumberFR}")
                // Forward job to BT printer
                val jobData = service.printJobStorage.getJobData(capturedJob.jobId)
                // If no data is stored for the job, nothing is printed and nothing is logged.
                if (jobData != null) {
                    val printResult = service.bluetoothPrinterManager.printToDefault(jobData)
                    if (printResult.success) {
                        service.printJobStorage.markForwarded(capturedJob.jobId)
                        service.logManager.log("Printer", "AutoPrint: job ${capturedJob.jobId} forwarded to BT printer")
                    } else {
                        service.logManager.log("Printer", "AutoPrint failed: ${printResult.error}")
                    }
                }
            } else {
                service.logManager.log("Printer", "AutoPrint: no print job captured within 5s timeout")
            }
        } catch (e: Exception) {
            // Print errors are only logged, so the receipt response is still sent and still
            // reports created.
            service.logManager.log("Printer", "AutoPrint error: ${e.message}")
        }
    }
    }

    call.respond(frcreated)
    service.logManager.log("Response", "/fiscal/create sent: $frcreated")
}
