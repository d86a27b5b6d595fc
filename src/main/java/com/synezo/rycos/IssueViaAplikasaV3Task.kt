/*
 * Runs after a fiscal issue and fetches two renderings of the receipt by jpkId: variant 0 is
 * parsed for a base64 PDF, variant 1 for base64 ESC/POS commands. The PDF is decoded and uploaded
 * with receipt metadata. The ESC/POS bytes are saved as a print job, correlated with the receipt,
 * uploaded as a PRN file and, when autoPrint is set, sent to a Bluetooth printer. Each stage has
 * its own try/catch, so a PDF failure does not stop printing, and errors are only logged, never
 * rethrown.
 */
package com.synezo.rycos

import com.google.gson.Gson
import java.util.Base64

/**
 * Background work after a /fiscal/fastissue3 (aplikasa123) issue: fetches the PDF document
 * and uploads it to fiscal receipt storage, then fetches the ESC/POS document, stores and
 * correlates the print job, uploads the PRN file and optionally prints it over Bluetooth.
 */
class IssueViaAplikasaV3Task(
    private val service: APIService,
    private val requestFR: FRCreateRequest,
    private val response: FRIssueResponse,
    private val printJobId: String,
    private val jpkId: String?,
    private val autoPrint: Boolean,
    private val receiptUuid: String,
    private val receiptNumber: String?,
    private val gson: Gson
) {

    /**
     * Must be called from a coroutine. When jpkId is null, both stages are skipped and only the
     * metadata and device id are resolved.
     */
    suspend fun run() {
        try {
            val meta = ReceiptMeta(
                response.receiptNumber,
                response.jpkId,
                response.grossAmount,
                response.currency,
                externalRef = response.externalRef,
                cashRegisterId = response.cashRegisterId,
                issuerNip = response.issuerNip,
                receiptDate = response.receiptDate,
                printJobId = printJobId
            )
            // Prefer the portal-registered device id, fall back to the local device UUID
            val portalDeviceId = PortalClient.getInstance(service).deviceId ?: service.deviceUUID

            // PDF
            try {

                // A null jpkId skips the PDF stage without any log entry.
                if (jpkId != null) {
                    val doc = getDocumentAplikasa123(service.clientApi, service.cashierAPI, jpkId, 0)
                    // Only used in the failure log. For example, a 2500-character response is cut
                    // to its first 1000 characters plus "... [truncated, len=2500]".
                    val logDoc = if (doc.length > 1000) doc.substring(0, 1000) + "... [truncated, len=${doc.length}]" else doc
                    service.logManager.log("Response", "/fiscal/fastissue3: we\u017aDokument PDF response len=${doc.length}")
                    // Parse exceptions become null, so malformed JSON, a missing list and an empty
                    // list all reach the "failed or empty" branch. Only the first PDF entry is
                    // used.
                    val pdf = try { gson.fromJson(doc, DokumentResponse::class.java)?.pdf?.firstOrNull() } catch (_: Exception) { null }
                    if (pdf != null) {
                        // Maps the URL-safe alphabet ('-', '_') to the standard one before
                        // decoding. The MIME decoder skips line breaks, and a decoding exception
                        // falls to this stage's catch.
                        val pdfBytes = Base64.getMimeDecoder().decode(pdf.replace('-', '+').replace('_', '/'))
                        // A failed upload is logged and not retried.
                        val uploadResult = service.fiscalReceiptStorage.uploadAndSave(pdfBytes, portalDeviceId, meta, receiptUuid)
                        if (uploadResult.isSuccess) {
                            service.logManager.log("Response", "/fiscal/fastissue3: PDF uploaded uuid=${uploadResult.uuid}")
                        } else {
                            service.logManager.log("Error", "/fiscal/fastissue3: PDF upload failed: ${uploadResult.error}")
                        }
                    } else {
                        service.logManager.log("Error", "/fiscal/fastissue3: we\u017aDokument PDF failed or empty: $logDoc")
                    }
                }
            } catch (e: Exception) {
                service.logManager.log("Error", "/fiscal/fastissue3: PDF fetch/upload exception: ${e.message}")
            }

            // ESC/POS printer job
            try {
                // Runs regardless of whether the PDF stage succeeded.
                if (jpkId != null) {
                    val doc1 = getDocumentAplikasa123(service.clientApi, service.cashierAPI, jpkId, 1)
                    val logDoc1 = if (doc1.length > 1000) doc1.substring(0, 1000) + "... [truncated, len=${doc1.length}]" else doc1
                    service.logManager.log("Response", "/fiscal/fastissue3: we\u017aDokument ESC-POS response len=${doc1.length}")
                    val escPosBase64 = try { gson.fromJson(doc1, DokumentResponse::class.java)?.komendyEscPos?.firstOrNull() } catch (_: Exception) { null }
                    if (escPosBase64 != null) {
                        service.logManager.log("Response", "/fiscal/fastissue3: escPosBase64 present=true, len=${escPosBase64.length}")
                        val escPosBytes = Base64.getMimeDecoder().decode(escPosBase64.replace('-', '+').replace('_', '/'))
                        // The job is saved first, and the later storage calls all address it by
                        // the same printJobId.
                        service.printJobStorage.saveJob(escPosBytes, printJobId, "aplikasa123")
                        service.printJobStorage.correlateJob(printJobId, receiptNumber, jpkId)
                        // Links the stored receipt to this print job even if the PDF upload above
                        // failed.
                        service.fiscalReceiptStorage.updatePrintJobId(receiptUuid, printJobId)
                        // A failed PRN upload is only logged. Printing below still goes ahead.
                        val prnUploaded = service.fiscalReceiptStorage.uploadPrn(printJobId, escPosBytes)
                        if (prnUploaded) {
                            service.printJobStorage.markStorageUploaded(printJobId)
                            service.logManager.log("Printer", "/fiscal/fastissue3: PRN uploaded to storage: print-jobs/$printJobId.prn")
                        } else {
                            service.logManager.log("Warning", "/fiscal/fastissue3: PRN upload failed for job $printJobId")
                        }
                        if (autoPrint) {
                            // A null output or a null MAC sends the bytes to the default printer
                            // instead.
                            val mac = requestFR.output?.printerMac
                            val result = if (mac != null) service.bluetoothPrinterManager.print(mac, escPosBytes)
                                         else service.bluetoothPrinterManager.printToDefault(escPosBytes)
                            // The job is marked forwarded only on success, while the log line is
                            // written either way with the success flag.
                            if (result.success) service.printJobStorage.markForwarded(printJobId)
                            service.logManager.log("Printer", "/fiscal/fastissue3: Bluetooth print job $printJobId forwarded, success=${result.success}")
                        }
                    } else {
                        service.logManager.log("Error", "/fiscal/fastissue3: we\u017aDokument ESC-POS failed or empty: $logDoc1")
                    }
                }
            } catch (e: Exception) {
                service.logManager.log("Error", "/fiscal/fastissue3: ESC-POS fetch/print exception: ${e.message}")
            }
        } catch (e: Exception) {
            // Catches failures from building the metadata or looking up the portal device id,
            // which happen before either stage.
            service.logManager.log("Error", "/fiscal/fastissue3 background thread exception: ${e.message}")
        }
    }

}
