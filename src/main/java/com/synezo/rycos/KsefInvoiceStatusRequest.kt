/*
 * Carries the fields of an invoice status query, mapped to JSON keys by Gson through
 * @SerializedName.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefInvoiceStatusRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("token") val token: String? = null,
    @SerializedName("tokenParts") val tokenParts: List<String>? = null,
    @SerializedName("sessionReferenceNumber") val sessionReferenceNumber: String,
    @SerializedName("invoiceReferenceNumber") val invoiceReferenceNumber: String
) {
    /**
     * Prefers token and joins tokenParts with "|" only when token is null, so ["a","b"] gives
     * "a|b". It is null when both are absent.
     */
    val effectiveToken: String?
        get() = token ?: tokenParts?.joinToString("|")
}
