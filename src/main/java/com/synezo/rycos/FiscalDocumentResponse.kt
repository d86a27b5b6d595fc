/*
 * Gson-mapped answer to a fiscal document request, where contentBase64 and sizeBytes carry the
 * document and errorDescription and error describe failures.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * found is non-nullable and stays false when the JSON omits it, because the constructor default
 * applies.
 */
data class FiscalDocumentResponse(

    @SerializedName("found")
    var found: Boolean = false,

    @SerializedName("jpkId")
    var jpkId: Long? = null,

    @SerializedName("format")
    var format: Int? = null,

    @SerializedName("contentBase64")
    var contentBase64: String? = null,

    @SerializedName("sizeBytes")
    var sizeBytes: Int? = null,

    @SerializedName("errorDescription")
    var errorDescription: String? = null,

    @SerializedName("error")
    var error: ErrorDetails? = null
)
