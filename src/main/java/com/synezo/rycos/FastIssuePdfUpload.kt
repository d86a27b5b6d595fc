/*
 * Turns the base64 PDF from a fast-issue receipt into bytes, builds receipt metadata from the
 * issue response plus the given print job id, and passes both to fiscalReceiptStorage for upload.
 * The upload uses the portal device id, or deviceUUID as a fallback. Nothing is returned, and
 * every outcome, including any exception, is only written to the log.
 */
package com.synezo.rycos

import java.util.Base64

/**
 * Background PDF upload to the portal for /fiscal/fastissue.
 */
internal suspend fun APIService.uploadFastIssuePdf(
    pdfBase64: String,
    response: FRIssueResponse,
    printJobId: String?,
    receiptUuid: String?,
) {
    try {
        // Maps the URL-safe characters '-' and '_' to '+' and '/' so both base64 variants decode
        // with the standard alphabet, e.g. "ab-_" becomes "ab+/".
        val pdfBase64Clean = pdfBase64.replace('-', '+').replace('_', '/')
        // The MIME decoder skips line breaks and characters outside the alphabet, but bad padding
        // throws IllegalArgumentException, which the catch below logs.
        val pdfBytes = Base64.getMimeDecoder().decode(pdfBase64Clean)
        val meta = ReceiptMeta(
            receiptNumber = response.receiptNumber,
            jpkId = response.jpkId,
            grossAmount = response.grossAmount,
            currency = response.currency,
            externalRef = response.externalRef,
            cashRegisterId = response.cashRegisterId,
            issuerNip = response.issuerNip,
            receiptDate = response.receiptDate,
            printJobId = printJobId
        )
        // deviceUUID is used only when the portal client has no device id.
        val deviceId = PortalClient.getInstance(this@uploadFastIssuePdf).deviceId
            ?: deviceUUID
        // receiptUuid is forwarded as predefinedUuid and may be null.
        val uploadResult = fiscalReceiptStorage.uploadAndSave(
            pdfBytes = pdfBytes,
            deviceId = deviceId,
            meta = meta,
            predefinedUuid = receiptUuid
        )
        if (uploadResult.isSuccess) {
            logManager.log("Response", "/fiscal/fastissue: PDF uploaded uuid=${uploadResult.uuid}")
        } else {
            logManager.log("Error", "/fiscal/fastissue: PDF upload failed: ${uploadResult.error}")
        }
    } catch (e: Exception) {
        // Decoding and upload exceptions stop here, so the caller never sees a failure.
        logManager.log("Error", "/fiscal/fastissue background PDF exception: ${e.message}")
    }
}
