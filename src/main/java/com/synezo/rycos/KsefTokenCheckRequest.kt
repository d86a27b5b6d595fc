/*
 * Gson-mapped token check request, shaped like the test request but with an optional environment
 * instead of buyerNip.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefTokenCheckRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("token") val token: String? = null,
    @SerializedName("tokenParts") val tokenParts: List<String>? = null,
    @SerializedName("environment") val environment: String? = null
) {
    /**
     * Same rule as the test request: token first, else the parts joined with "|".
     */
    val effectiveToken: String?
        get() = token ?: tokenParts?.joinToString("|")
}
