/*
 * Holds a create-with-QR reply as Gson maps it from JSON, each property reading the key named in
 * its SerializedName annotation.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and a key missing from
 * the JSON keeps its default, such as created false or currency PLN.
 */
data class FRCreateWithQRResponse(
    @SerializedName("created")
    var created: Boolean = false,
    @SerializedName("receiptNumber")
    var receiptNumber: String? = null,
    @SerializedName("jpkId")
    var jpkId: String? = null,
    @SerializedName("grossAmount")
    var grossAmount: Long? = null,
    @SerializedName("currency")
    var currency: String? = "PLN",
    @SerializedName("pdfReceiptUrl")
    var pdfReceiptUrl: String? = null,
    @SerializedName("qrCodeBase64")
    var qrCodeBase64: String? = null,
    @SerializedName("externalRef")
    var externalRef: String? = null,
    @SerializedName("errorDescription")
    var errorDescription: String? = null,
    @SerializedName("error")
    var error: ErrorDetails? = null
)
