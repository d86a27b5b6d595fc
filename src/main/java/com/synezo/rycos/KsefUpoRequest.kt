/*
 * Carries a UPO request for one KSeF number and identifier, with the token sent whole or split
 * into parts.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefUpoRequest(
    @SerializedName("ksefNumber") val ksefNumber: String,
    @SerializedName("identifier") val identifier: String,
    @SerializedName("token") val token: String? = null,
    @SerializedName("tokenParts") val tokenParts: List<String>? = null,
    @SerializedName("environment") val environment: String? = null
) {
    /**
     * A whole token wins; otherwise the parts are joined with a pipe, so ["a","b"] gives "a|b",
     * and null when neither is set.
     */
    val effectiveToken: String? get() = token ?: tokenParts?.joinToString("|")
}
