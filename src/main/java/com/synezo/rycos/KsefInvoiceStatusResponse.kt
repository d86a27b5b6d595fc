/*
 * Holds the result of an invoice status query as a read-only object filled from JSON by Gson.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin provides a no-argument constructor and absent JSON keys
 * stay false or null. The JSON keys error and errorDetails map to errorMessage and details, so
 * Kotlin code must use the latter names.
 */
data class KsefInvoiceStatusResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("statusDescription") val statusDescription: String? = null,
    @SerializedName("ksefNumber") val ksefNumber: String? = null,
    @SerializedName("invoiceNumber") val invoiceNumber: String? = null,
    @SerializedName("acquisitionDate") val acquisitionDate: String? = null,
    @SerializedName("upoDownloadUrl") val upoDownloadUrl: String? = null,
    @SerializedName("referenceNumber") val referenceNumber: String? = null,
    @SerializedName("sessionReferenceNumber") val sessionReferenceNumber: String? = null,
    @SerializedName("error") val errorMessage: String? = null,
    @SerializedName("errorDetails") val details: String? = null
)
