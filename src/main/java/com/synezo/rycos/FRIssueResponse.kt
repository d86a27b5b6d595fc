/*
 * Carries the JSON result of issuing a receipt via Gson: success flag, identifiers, amount, links,
 * print output and error fields.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Since every property has a default, Kotlin emits a no-argument constructor, so Gson keeps
 * defaults for absent keys: missing currency reads as PLN, missing created as false. Typed Any?,
 * error takes whichever JSON shape arrives.
 */
data class FRIssueResponse(
    @SerializedName("created") var created: Boolean = false,
    @SerializedName("receiptNumber") var receiptNumber: String? = null,
    @SerializedName("jpkId") var jpkId: String? = null,
    @SerializedName("grossAmount") var grossAmount: Long? = null,
    @SerializedName("currency") var currency: String? = "PLN",
    @SerializedName("externalRef") var externalRef: String? = null,
    @SerializedName("cashRegisterId") var cashRegisterId: String? = null,
    @SerializedName("issuerNip") var issuerNip: String? = null,
    @SerializedName("receiptDate") var receiptDate: String? = null,
    @SerializedName("pdfReceiptUrl") var pdfReceiptUrl: String? = null,
    @SerializedName("qrCodeBase64") var qrCodeBase64: String? = null,
    @SerializedName("printJob") var printJob: FRIssuePrintResult? = null,
    /** Text lines of the receipt PDF (PdfContentExtractor), filled in the background by /fiscal/fastissue. */
    @SerializedName("contentItems") var contentItems: List<String>? = null,

    @SerializedName("errorDescription") var errorDescription: String? = null,
    @SerializedName("error") var error: Any? = null,
)
