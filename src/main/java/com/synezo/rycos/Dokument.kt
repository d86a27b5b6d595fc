package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Reprezentuje dokument.
 */
data class Dokument(
    @SerializedName("oryginał")
    var oryginal: String? = null,
    @SerializedName(value = "pdf", alternate = ["plikiPdf"])
    var pdf: Array<String>? = null,
    @SerializedName("komendyEscPos")
    var komendyEscPos: Array<String>? = null,
)
