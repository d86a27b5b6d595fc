/*
 * Gson-mapped test request carrying an identifier and a token, given whole or split into parts.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefTestRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("token") val token: String? = null,
    @SerializedName("tokenParts") val tokenParts: List<String>? = null,
    @SerializedName("buyerNip") val buyerNip: String? = null
) {
    /**
     * Uses token if set, else joins the parts: ["a","b"] becomes "a|b"; null if neither is given.
     */
    val effectiveToken: String?
        get() = token ?: tokenParts?.joinToString("|")
}
