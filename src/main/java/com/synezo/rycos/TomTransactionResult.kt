/*
 * Maps a JSON transaction result onto nullable properties through Gson @SerializedName keys. All
 * constructor parameters default to null, so absent keys simply stay null and any subset of fields
 * parses.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * formattedReceipt resolves lazily on each read. For example, JSON with only a "receipt" object
 * yields receipt.formatted, and JSON with neither key yields null. authorizedAmount is an Int, so
 * a non-integral amount in the JSON makes Gson throw.
 */
data class TomTransactionResult(
    @SerializedName("result") val result: String? = null,
    @SerializedName("errorCondition") val errorCondition: String? = null,
    @SerializedName("remark") val remark: String? = null,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("authorizedAmount") val authorizedAmount: Int? = null,
    @SerializedName("brandName") val brandName: String? = null,
    @SerializedName("customerLanguage") val customerLanguage: String? = null,
    @SerializedName("applicationIdentifier") val applicationIdentifier: String? = null,
    @SerializedName("applicationLabel") val applicationLabel: String? = null,
    @SerializedName("formattedReceipt") private val _formattedReceipt: FReceipt? = null,
    @SerializedName("paymentSolutionReference") val paymentSolutionReference: String? = null,
    @SerializedName("receipt") val receipt: WpiReceipt? = null,
    @SerializedName("reference") val reference: String? = null
) {
    // Falls back to the receipt's formatted form when none was sent directly.
    val formattedReceipt: FReceipt?
        get() = _formattedReceipt ?: receipt?.formatted
}
