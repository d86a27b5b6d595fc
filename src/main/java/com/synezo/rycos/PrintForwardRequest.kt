/*
 * Gson-mapped request naming a target printer by MAC or name, with a copy count defaulting to one
 * and optional feed lines.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PrintForwardRequest(
    @SerializedName("printerMac") val printerMac: String? = null,
    @SerializedName("printerName") val printerName: String? = null,
    @SerializedName("copies") val copies: Int = 1,
    @SerializedName("feedLines") val feedLines: Int? = null
)
