/*
 * Request body, serialized by Gson, asking for a document by jpkId in a format.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * format defaults to 0 and the other fields to null.
 */
data class FiscalDocumentRequest(
    @SerializedName("authVCR")
    var authVCR: AuthVCR? = null,

    @SerializedName("jpkId")
    var jpkId: Long? = null,

    @SerializedName("format")
    var format: Int? = 0
)
