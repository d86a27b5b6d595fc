package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Document returned in a response.
 */
data class DokumentResponse(
    @SerializedName("rodzaj")
    var rodzaj: Int? = null,
    @SerializedName("typ")
    var typ: Int? = null,
    @SerializedName(value = "pdf", alternate = ["plikiPdf"])
    var pdf: Array<String>? = null,
    @SerializedName("komendyEscPos")
    var komendyEscPos: Array<String>? = null,
    @SerializedName("png")
    var png: Array<String>? = null
)
