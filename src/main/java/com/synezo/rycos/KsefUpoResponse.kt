/*
 * Holds a UPO result; upo and qrUrl read the JSON keys upoXml and qrVerificationUrl.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefUpoResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("upoXml") val upo: String? = null,
    @SerializedName("qrVerificationUrl") val qrUrl: String? = null,
    @SerializedName("error") val error: String? = null
)
