/*
 * Gson result where the JSON keys result, isListening, error and timestamp map to differently
 * named nullable properties, all defaulting to null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class CheckUserVCRResult(
    @SerializedName("result")
    var httpStatusOk: Boolean? = null,
    @SerializedName("isListening")
    var isVCRContextOpened: Boolean? = null,
    @SerializedName("error")
    var error: ErrorDetails? = null,
    @SerializedName("timestamp")
    var currentDateTime: String? = null,
)
