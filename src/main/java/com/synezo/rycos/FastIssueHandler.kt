/*
 * Handles a fast fiscal receipt request: it checks the license tier, reads an FRCreateRequest body
 * and registers a pending print job before contacting the cash register. It first calls
 * startAplikasa123, then the retrying create call; an "error" reply from the first, or a reply
 * with a "code" member from the second, removes the pending job and answers created=false with the
 * parsed error. On success it fills FRIssueResponse from ParagonWy, completes the two deferreds
 * given to the print capture server, adds the portal URL and optional QR code, and may open
 * ReceiptQRActivity. A lazy background job starts only after the response is sent. It extracts the
 * PDF content, attaches thermal data to the pending job and stores the content items.
 */
package com.synezo.rycos

import android.content.Intent

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

import io.ktor.server.application.Application
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import kotlin.reflect.typeOf

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps no per-request state; each invoke makes its own ids, deferreds and response and shares
 * only the service's print capture maps, cashierAPI and storage.
 */
internal class FastIssueHandler(
    private val service: APIService,
    private val application: Application,
) {
    suspend operator fun invoke(context: RoutingContext) {
        with(context) {
            // When checkLicense returns false the handler stops without responding itself.
            if (!service.checkLicense(call, LicenseManager.LicenseTier.RYCOS_F, "Fiskalizacja /fastissue")) return
            // A body that deserializes to null becomes CannotTransformContentToTypeException, so
            // nothing below sees a null request.
            val requestFR = call.receiveNullable<FRCreateRequest>()
                ?: throw CannotTransformContentToTypeException(typeOf<FRCreateRequest>())
            // Only the logged copy has the authVCR password masked; requestFR keeps the real one
            // for the calls below.
            service.logManager.log("Request", "/fiscal/fastissue received: ${requestFR.copy(authVCR = requestFR.authVCR?.copy(password = "****"))}")

            // LONG_OR_DOUBLE makes numbers read into untyped fields come out as Long when integral
            // and Double otherwise, instead of Double for all.
            val gson = GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create()
            lateinit var outfrcreate: String
            val response = FRIssueResponse()

            // receiptUuid keys the stored content items and the portal URL; printJobId keys the
            // pending print entries and is returned to the caller as printJob.jobId.
            val receiptUuid = java.util.UUID.randomUUID().toString()
            val printJobId = java.util.UUID.randomUUID().toString()

            // Create promises for async print completion
            val receiptNumberDeferred = CompletableDeferred<String?>()
            val jpkIdDeferred = CompletableDeferred<String?>()

            // Register pending print job
            val shouldAutoPrint = requestFR.output?.autoPrint == true
            // Registered before the register is contacted; both failure branches below must remove
            // it from pendingJobIds and pendingJobsOptions, and on failure the deferreds are never
            // completed.
            service.printCaptureServer.registerPendingJob(
                jobId = printJobId,
                options = PrintCaptureServer.FastPrintOptions(
                    autoPrint = shouldAutoPrint,
                    printerMac = requestFR.output?.printerMac,
                    receiptUuid = receiptUuid,
                    receiptNumberDeferred = receiptNumberDeferred,
                    jpkIdDeferred = jpkIdDeferred
                )
            )

            outfrcreate = startAplikasa123(service.clientApi)
            // This is a plain substring test, so any reply text containing "error" anywhere takes
            // the failure branch.
            if (outfrcreate.contains("error")) {
                // Cleanup pending print job
                service.printCaptureServer.pendingJobIds.remove(printJobId)
                service.printCaptureServer.pendingJobsOptions.remove(printJobId)

                // The reply is parsed as Jsonrpc123OutError, turned back into a tree and read as
                // FiscalError, so only fields matching FiscalError carry over.
                val resJson = gson.toJsonTree(gson.fromJson(outfrcreate, Jsonrpc123OutError::class.java))
                val responseFE = gson.fromJson(resJson, FiscalError::class.java)
                response.created = false
                response.errorDescription = responseFE.error.toString().trim()
                response.error = responseFE.error
                call.respond(response)
                service.logManager.log("Error", "/fiscal/fastissue: kasa niedostępna: ${responseFE.error}")
            } else {
                val cashInfo = AplikasaInfoCache.get(service.clientApi)
                response.issuerNip = cashInfo.nip
                response.cashRegisterId = cashInfo.cashRegisterId
                // The receipt date is the device's local time at minute precision, taken when the
                // register replies rather than from the register.
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                response.receiptDate = sdf.format(java.util.Date())
                // These writes change the service-wide cashierAPI object; the stored owner
                // password is used, or "0000" when none is stored.
                service.cashierAPI.nazwa = "Właściciel"
                service.cashierAPI.haslo = service.securePrefs.getValue("aplikasa_owner_password") ?: "0000"
                // The payload always forces output.autoPrint to true, creating a default output
                // when absent, while shouldAutoPrint keeps the caller's own value for the pending
                // job and the QR screen.
                val fastRequestPayload = requestFR.copy(
                    output = (requestFR.output ?: FROutputR()).copy(autoPrint = true)
                )
                outfrcreate = service.createFRAplikasa123WithRetry(
                    api = service.clientApi,
                    loginData = service.cashierAPI,
                    requestFR = fastRequestPayload
                )
                // A top-level "code" member marks a failure reply, which is parsed as
                // ErrorDetails.
                if (outfrcreate.replyMember("code") != null) {
                    service.printCaptureServer.pendingJobIds.remove(printJobId)
                    service.printCaptureServer.pendingJobsOptions.remove(printJobId)

                    val responseFE = gson.fromJson(outfrcreate, ErrorDetails::class.java)
                    response.created = false
                    response.errorDescription = responseFE.toString().trim()
                    response.error = responseFE
                    call.respond(response)
                    service.logManager.log("Error", "/fiscal/fastissue: błąd kasy: $responseFE")
                } else {
                    val responseOK = gson.fromJson(outfrcreate, ParagonWy::class.java)
                    // A missing wystawiony flag counts as not created, and a missing currency
                    // falls back to "PLN".
                    response.created = responseOK.wystawiony ?: false
                    response.receiptNumber = responseOK.paragonWystawiony?.nrDok
                    response.jpkId = responseOK.paragonWystawiony?.jpkId
                    response.grossAmount = responseOK.paragonWystawiony?.sumaBrutto
                    response.currency = responseOK.paragonWystawiony?.waluta ?: "PLN"
                    response.externalRef = requestFR.header?.externalrefFR
                    // The cached register id wins; nrUnikatKasy is used only when the cache gave
                    // null.
                    if (response.cashRegisterId == null) {
                        response.cashRegisterId = responseOK.nrUnikatKasy
                    }

                    // Complete the promises for print job tracking
                    receiptNumberDeferred.complete(response.receiptNumber)
                    jpkIdDeferred.complete(response.jpkId)

                    // Decode PDF and generate thermal data in background (non-blocking)
                    val firstPdf = responseOK.paragonWystawiony?.dokument?.pdf?.firstOrNull()
                    var thermalJob: Job? = null
                    // The background job exists only when the receipt was created and carries at
                    // least one PDF; otherwise no thermal data or content items are produced.
                    if (firstPdf != null && response.created) {
                        // This runs in the application scope and starts once the call has been
                        // answered below. The thermal data is attached only if the pending
                        // job still exists at that point.
                        thermalJob = application.launch(start = CoroutineStart.LAZY) {
                            try {
                                // A bad Base64 string or an extraction error is caught and logged;
                                // contentItems is set on a response that has already been
                                // answered.
                                val pdfBytes = java.util.Base64.getDecoder().decode(firstPdf)
                                val extractor = PdfContentExtractor(pdfBytes = pdfBytes)
                                response.contentItems = extractor.extract()
                                val (thermalData, _) = ThermalReceiptGenerator.generate(response)
                                // The entry is replaced with a copy, so if the job was removed
                                // meanwhile the thermal data is dropped while the content items
                                // are still saved below.
                                val pendingJob = service.printCaptureServer.pendingJobsOptions[printJobId]
                                if (pendingJob != null) {
                                    service.printCaptureServer.pendingJobsOptions[printJobId] =
                                        pendingJob.copy(fastIssueThermalData = thermalData)
                                }
                                service.fiscalReceiptStorage.saveContentItems(receiptUuid, response.contentItems, pdfBytes)
                            } catch (e: Exception) {
                                service.logManager.log("Error", "/fiscal/fastissue: thermal data generation error: ${e.message}")
                            }
                        }
                    }

                    // The URL depends only on receiptUuid, so it is returned whether or not the
                    // background save later succeeds.
                    val pdfReceiptUrl = service.fiscalReceiptStorage.portalUrl(receiptUuid)
                    response.pdfReceiptUrl = pdfReceiptUrl
                    if (requestFR.output?.returnQrCodeBase64 == true) {
                        response.qrCodeBase64 = QRCodeHelper.urlToQRBase64(pdfReceiptUrl)
                    }
                    // printJob carries the id and a pending message, not a print outcome.
                    response.printJob = FRIssuePrintResult(
                        jobId = printJobId,
                        error = "Pending print capture in background"
                    )

                    // Show QR display activity for customer
                    if (requestFR.output?.showQrScreen != false) {
                        // The screen opens unless showQrScreen is exactly false, so a missing flag
                        // shows it; any failure is logged and the response is still sent.
                        try {
                            // Amounts come in hundredths and are shown with two decimals
                            val grossAmount = response.grossAmount ?: 0L
                            val vatAmount = responseOK.paragonWystawiony?.sumaPtu ?: 0L

                            // Example: grossAmount 12345 divides exactly to 123.45 and prints as
                            // "123,45 PLN"; the replace turns a dot into a comma when the default
                            // locale formats with a dot.
                            val amountFormat = String.format(
                                "%.2f PLN",
                                java.math.BigDecimal.valueOf(grossAmount)
                                    .divide(java.math.BigDecimal("100"))
                                    .setScale(2, java.math.RoundingMode.HALF_UP)
                            ).replace('.', ',')

                            val vatAmountFormat = String.format(
                                "%.2f PLN",
                                java.math.BigDecimal.valueOf(vatAmount)
                                    .divide(java.math.BigDecimal("100"))
                                    .setScale(2, java.math.RoundingMode.HALF_UP)
                            ).replace('.', ',')

                            // NEW_TASK is required to start an activity from the service context;
                            // CLEAR_TOP reuses a running ReceiptQRActivity by clearing activities
                            // above it.
                            val qrIntent = Intent(service, ReceiptQRActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                putExtra("qrUrl", response.pdfReceiptUrl ?: "")
                                putExtra("qrCodeBase64", response.qrCodeBase64)
                                putExtra("receiptNumber", response.receiptNumber)
                                putExtra("amountFormat", amountFormat)
                                putExtra("vatAmountFormat", vatAmountFormat)
                                putExtra("issuerNip", response.issuerNip)
                                putExtra("cashRegisterId", response.cashRegisterId)
                                putExtra("receiptDate", response.receiptDate)
                                putExtra("jpkId", response.jpkId)
                                putExtra("externalRef", response.externalRef)
                                putExtra("autoPrint", shouldAutoPrint)
                                putExtra("jobId", printJobId)
                                // Defaults to 30 seconds when output or qrDisplaySeconds is
                                // absent.
                                val displaySeconds = requestFR.output?.qrDisplaySeconds ?: 30
                                putExtra("qrDisplaySeconds", displaySeconds)
                            }
                            service.startActivity(qrIntent)
                        } catch (e: Exception) {
                            service.logManager.log("Error", "/fiscal/fastissue: QR screen error: ${e.message}")
                        }
                    }

                    // The finally block starts the lazy job even if respond throws; a LAZY job
                    // that is never started never runs.
                    try {
                        call.respond(response)
                    } finally {
                        thermalJob?.start()
                    }
                    // The log always reports printed=pending, whatever autoPrint was.
                    service.logManager.log("Response", "/fiscal/fastissue sent: receipt=${response.receiptNumber}, printed=pending")

                }
            }
        }
    }
}
