/*
 * Gson-mapped request carrying an identifier, invoice data, an optional environment and a token
 * given whole or in parts.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefInvoiceRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("token") val token: String? = null,
    @SerializedName("tokenParts") val tokenParts: List<String>? = null,
    @SerializedName("invoice") val invoice: KsefInvoiceData,
    @SerializedName("waitForUpo") val waitForUpo: Boolean = false,
    @SerializedName("environment") val environment: String? = null
) {
    /**
     * A whole token wins over parts; parts ["a","b"] give "a|b", and the result is null when both
     * are absent.
     */
    val effectiveToken: String? get() = token ?: tokenParts?.joinToString("|")
}
