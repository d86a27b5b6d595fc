/*
 * Handles one fiscal receipt request from start to finish, under printJobMutex so only one
 * issuance runs at a time. It checks that the Aplikasa cash register answers, logs in as the
 * owner, and creates the receipt with the PDF forced on. It then uploads the PDF and waits up to
 * five seconds for the print job the register emits, which it links to the receipt and can forward
 * to a Bluetooth printer. Next it can open a QR screen on the POS. Every path ends with exactly
 * one FRIssueResponse sent to the caller, and early failures return before any later step runs.
 */
package com.synezo.rycos

import android.content.Intent
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal class IssueViaAplikasaV2(private val apiService: APIService) {

    /**
     * The whole body runs inside withLock, so a second request waits until this one has responded;
     * an early return still releases the mutex.
     */
    suspend operator fun invoke(context: RoutingContext, requestFR: FRCreateRequest): Unit = printJobMutex.withLock {

        // Mask password before logging
        val safeRequest = requestFR.copy(
            authVCR = requestFR.authVCR?.copy(password = "****")
        )
        apiService.logManager.log("Request", "/fiscal/issue (V2) received: $safeRequest")

        // LONG_OR_DOUBLE makes integral JSON numbers in untyped fields become Long rather than
        // Double, which keeps error codes and amounts whole.
        val gson = GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()

        val response = FRIssueResponse()

        // 1. Check connection to Aplikasa
        val checkResponse = startAplikasa123(apiService.clientApi)
        // This is a plain substring test on the raw reply. Any reply containing "error" is parsed
        // as a JSON-RPC error and converted through a JSON tree into FiscalError before it is
        // returned.
        if (checkResponse.contains("error")) {
            val errorResponse = gson.fromJson(
                gson.toJsonTree(
                    gson.fromJson(checkResponse, Jsonrpc123OutError::class.java)
                ), FiscalError::class.java
            )
            response.created = false
            response.errorDescription = errorResponse.error.toString().trim()
            response.error = errorResponse.error
            context.respondIssue(response)
            apiService.logManager.log("Error", "/fiscal/issue: kasa niedostępna: ${errorResponse.error}")
            return
        }

        // Enrich response with cash register info
        val cachedInfo = AplikasaInfoCache.get(apiService.clientApi)
        response.issuerNip = cachedInfo.nip
        response.cashRegisterId = cachedInfo.cashRegisterId
        // Uses the device's default locale and time zone, giving for example "2024-05-01 14:07".
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        response.receiptDate = dateFormat.format(Date())

        // Login as owner (default password 0000)
        apiService.cashierAPI.nazwa = "Właściciel"
        apiService.cashierAPI.haslo = apiService.securePrefs.getValue("aplikasa_owner_password") ?: "0000"

        // Force returnPdfBase64=true so the PDF can be uploaded
        val requestWithPdf = requestFR.copy(
            output = (requestFR.output ?: FROutputR()).copy(returnPdfBase64 = true)
        )

        val autoPrint = requestFR.output?.autoPrint ?: false

        // Set up PRN capture
        val captureResult = CompletableDeferred<PrintJobInfo>()
        apiService.lastCapturedPrintJob = captureResult

        // 2. Create receipt via Aplikasa 1.23 API
        val jsonPayload = apiService.createFRAplikasa123WithRetry(apiService.clientApi, apiService.cashierAPI, requestWithPdf)

        // The reply counts as an error when it is a JSON object with a "code" key. If it is not
        // valid JSON, any occurrence of the text "code" is used instead.
        val isErrorPayload = runCatching {
            JsonParser.parseString(jsonPayload).let { it.isJsonObject && it.asJsonObject.has("code") }
        }.getOrDefault(jsonPayload.contains("code"))
        if (isErrorPayload) {
            // The capture slot is cleared and the waiter cancelled so that no later print job
            // lands on a request that has already failed.
            apiService.lastCapturedPrintJob = null
            captureResult.cancel()
            val errorResponse = gson.fromJson(jsonPayload, ErrorDetails::class.java)
            response.created = false
            response.errorDescription = errorResponse.toString().trim()
            response.error = errorResponse
            context.respondIssue(response)
            apiService.logManager.log("Error", "/fiscal/issue: błąd kasy: $errorResponse")
            return
        }

        // 3. Parse response
        val remoteResponse = gson.fromJson(jsonPayload, ParagonWy::class.java)
        // A missing wystawiony flag is treated as not created, and a missing currency as PLN.
        response.created = remoteResponse.wystawiony ?: false
        response.receiptNumber = remoteResponse.paragonWystawiony?.nrDok
        response.jpkId = remoteResponse.paragonWystawiony?.jpkId
        response.grossAmount = remoteResponse.paragonWystawiony?.sumaBrutto
        response.currency = remoteResponse.paragonWystawiony?.waluta ?: "PLN"
        response.externalRef = requestFR.header?.externalrefFR
        if (response.cashRegisterId == null) {
            response.cashRegisterId = remoteResponse.nrUnikatKasy
        }

        // 4. Extract PDF and upload it
        var dbReceiptUuid: String? = null
        val pdfBase64 = remoteResponse.paragonWystawiony?.dokument?.pdf?.firstOrNull()

        // The PDF is stored only for a created receipt with at least one PDF string; the first
        // entry is used.
        if (pdfBase64 != null && response.created) {
            try {
                // URL-safe Base64 characters are mapped to the standard alphabet, so "ab-_"
                // becomes "ab+/". The MIME decoder skips line breaks and other characters outside
                // the alphabet.
                val cleanBase64 = pdfBase64.replace('-', '+').replace('_', '/')
                val pdfBytes = java.util.Base64.getMimeDecoder().decode(cleanBase64)

                val storage = FiscalReceiptStorage(apiService)
                val meta = ReceiptMeta(
                    receiptNumber = response.receiptNumber,
                    jpkId = response.jpkId,
                    grossAmount = response.grossAmount,
                    currency = response.currency,
                    externalRef = response.externalRef,
                    cashRegisterId = response.cashRegisterId,
                    issuerNip = response.issuerNip,
                    receiptDate = response.receiptDate
                )
                val posDeviceId = PortalClient.getInstance(apiService).deviceId ?: apiService.deviceUUID
                val uploadResult = storage.uploadAndSave(pdfBytes, posDeviceId, meta)
                // The uuid is kept even when the upload fails, so the print job id can still be
                // patched onto the saved row below.
                dbReceiptUuid = uploadResult.uuid

                if (uploadResult.isSuccess) {
                    val fiscalUrl = storage.portalUrl(uploadResult.uuid)
                    response.pdfReceiptUrl = fiscalUrl
                    if (requestFR.output?.returnQrCodeBase64 == true) {
                        response.qrCodeBase64 = QRCodeHelper.urlToQRBase64(fiscalUrl)
                    }
                    apiService.logManager.log("Response", "/fiscal/issue: PDF uploaded uuid=${uploadResult.uuid}")
                } else {
                    apiService.logManager.log("Error", "/fiscal/issue: PDF upload failed: ${uploadResult.error}")
                    // The receipt itself exists at this point, so created stays true and only the
                    // description reports the upload failure.
                    response.errorDescription = "Paragon wystawiony, błąd uploadu PDF: ${uploadResult.error}"
                }
                if (uploadResult.dbError != null) {
                    apiService.logManager.log("Warning", "/fiscal/issue: DB insert warning: ${uploadResult.dbError}")
                }
            } catch (e: Exception) {
                apiService.logManager.log("Error", "/fiscal/issue: PDF exception: ${e.message}")
            }
        }

        // 5. Correlate captured print job + forward
        var screenJobId: String? = null
        try {
            // Waits at most 5000 ms. A null result means the timeout passed, and the slot is
            // cleared either way so later jobs are not attached to this request.
            val job = withTimeoutOrNull(5000L) { captureResult.await() }
            apiService.lastCapturedPrintJob = null
            if (job != null) {
                screenJobId = job.jobId
                // In-memory correlation of the print job with the receipt
                apiService.printJobStorage.correlateJob(
                    jobId = job.jobId,
                    receiptNumber = response.receiptNumber,
                    jpkId = response.jpkId,
                )
                // Persist the job id with the stored receipt
                if (dbReceiptUuid != null) {
                    // updatePrintJobId returns an error text or null, and a failure here only
                    // produces a warning.
                    val patchError = apiService.fiscalReceiptStorage
                        .updatePrintJobId(dbReceiptUuid, job.jobId)
                    if (patchError != null) {
                        apiService.logManager.log("Warning", "/fiscal/issue: updatePrintJobId failed: $patchError")
                    }
                }
                val jobData = apiService.printJobStorage.getJobData(job.jobId)

                // Upload PRN to storage on a background thread
                if (jobData != null) {
                    val jobId = job.jobId
                    // The PRN upload runs on its own thread and is not awaited, so the HTTP
                    // response does not wait for storage. A failure is only logged.
                    kotlin.concurrent.thread(name = "PrnUpload-$jobId") {
                        try {
                            val uploaded = apiService.fiscalReceiptStorage.uploadPrn(jobId, jobData)
                            if (uploaded) {
                                apiService.printJobStorage.markStorageUploaded(jobId)
                                apiService.logManager.log("Printer", "PRN uploaded to Storage: print-jobs/$jobId.prn")
                            } else {
                                apiService.logManager.log("Warning", "PRN upload failed for job $jobId")
                            }
                        } catch (e: Exception) {
                            apiService.logManager.log("Warning", "PRN upload exception: ${e.message}")
                        }
                    }
                }

                // With autoPrint off, the job is still reported as captured, with forwarded=false
                // and a reason.
                if (!autoPrint) {
                    response.printJob = FRIssuePrintResult(
                        jobId = job.jobId,
                        captured = true,
                        forwarded = false,
                        error = "AutoPrint disabled"
                    )
                } else {
                    // If the job data is gone by now, printJob stays null even though autoPrint
                    // was requested.
                    val printData = apiService.printJobStorage.getJobData(job.jobId)
                    if (printData != null) {
                        val printerMac = requestFR.output?.printerMac
                        // A printerMac in the request selects that printer; otherwise the default
                        // printer is used.
                        val printResult = if (printerMac != null) {
                            apiService.bluetoothPrinterManager.print(printerMac, printData)
                        } else {
                            apiService.bluetoothPrinterManager.printToDefault(printData)
                        }

                        if (printResult.success) {
                            // The job is marked forwarded only after a successful write.
                            apiService.printJobStorage.markForwarded(job.jobId)
                        }

                        response.printJob = FRIssuePrintResult(
                            jobId = job.jobId,
                            captured = true,
                            forwarded = printResult.success,
                            printerName = printResult.printerName,
                            printerMac = printResult.printerMac,
                            bytesWritten = printResult.bytesWritten,
                            error = printResult.error
                        )

                        apiService.logManager.log("Printer", "/fiscal/issue: forwarded job ${job.jobId}, success=${printResult.success}")
                    }
                }
            } else {
                // A timeout is reported in the response only when printing was requested;
                // otherwise it is just logged.
                if (autoPrint) {
                    response.printJob = FRIssuePrintResult(
                        captured = false,
                        forwarded = false,
                        error = "Timeout: brak wydruku z kasy w ciągu 5s"
                    )
                }
                apiService.logManager.log("Printer", "/fiscal/issue: timeout — no print captured")
            }
        } catch (e: Exception) {
            // The slot is cleared here as well, so an exception during correlation or printing
            // does not leave a stale waiter.
            apiService.lastCapturedPrintJob = null
            apiService.logManager.log("Printer", "/fiscal/issue: print capture error: ${e.message}")
        }

        // 6. Show QR screen on POS (unless suppressed)
        val showQrScreen = requestFR.output?.showQrScreen != false
        if (showQrScreen) {
            try {
                // Amounts are in the smallest currency unit, so 12345 becomes 123.45 and then
                // "123,45 PLN". A missing amount shows "0,00 PLN".
                val grossPln = BigDecimal.valueOf(response.grossAmount ?: 0L).divide(BigDecimal("100")).setScale(2, RoundingMode.HALF_UP)
                    .let { String.format("%.2f PLN", it).replace('.', ',') }
                val vatPln = BigDecimal.valueOf(remoteResponse.paragonWystawiony?.sumaPtu ?: 0L).divide(BigDecimal("100")).setScale(2, RoundingMode.HALF_UP)
                    .let { String.format("%.2f PLN", it).replace('.', ',') }

                val intent = Intent(apiService, ReceiptQRActivity::class.java).apply {
                    // NEW_TASK allows starting an activity from a non-activity context. CLEAR_TOP
                    // reuses an existing ReceiptQRActivity and clears activities above it in the
                    // task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // When the PDF upload failed, the screen gets an empty URL rather than null.
                    putExtra("qrUrl", response.pdfReceiptUrl ?: "")
                    putExtra("qrCodeBase64", response.qrCodeBase64)
                    putExtra("receiptNumber", response.receiptNumber)
                    putExtra("amountFormat", grossPln)
                    putExtra("vatAmountFormat", vatPln)
                    putExtra("issuerNip", response.issuerNip)
                    putExtra("cashRegisterId", response.cashRegisterId)
                    putExtra("receiptDate", response.receiptDate)
                    putExtra("jpkId", response.jpkId)
                    putExtra("externalRef", response.externalRef)
                    putExtra("autoPrint", autoPrint)
                    putExtra("jobId", screenJobId)
                    // If the caller gives no value, the screen is shown for 30 seconds.
                    putExtra("qrDisplaySeconds", requestFR.output?.qrDisplaySeconds ?: 30)
                }
                apiService.startActivity(intent)
            } catch (e: Exception) {
                apiService.logManager.log("Error", "/fiscal/issue: QR screen error: ${e.message}")
            }
        } // end showQrScreen

        // This is the single success-path response, sent only after printing and the screen launch
        // have been attempted.
        context.respondIssue(response)

        apiService.logManager.log("Response", "/fiscal/issue sent: receipt=${response.receiptNumber}, printed=${response.printJob?.forwarded}")

    }

    private suspend fun RoutingContext.respondIssue(message: FRIssueResponse) {
        // The type is passed explicitly with typeInfo so Ktor serializes the body as
        // FRIssueResponse.
        call.respond(message, typeInfo<FRIssueResponse>())
    }
}
