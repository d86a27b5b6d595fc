/*
 * Gson serializes this request body, with each property sent under its annotated JSON key.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Gson omits null properties by default, so unset references and notBefore are left out, while the
 * three flags are sent with their defaults.
 */
data class DailyReportRequest(
    @SerializedName("authVCR")
    var authVCR: AuthVCR? = null,

    @SerializedName("notBefore")
    var notBefore: Long? = null,

    @SerializedName("returnPdf")
    var returnPdf: Boolean? = true,

    @SerializedName("autoPrint")
    var autoPrint: Boolean? = false,

    @SerializedName("uploadPdf")
    var uploadPdf: Boolean? = true,

    @SerializedName("externalRef")
    var externalRef: String? = null
)
