package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a response missing any key still deserializes.
 */
data class CheckUserVCRResult(
    @SerializedName("result")
    var result: Boolean? = null,
    @SerializedName("isListening")
    var isListening: Boolean? = null,
    @SerializedName("error")
    var error: ErrorDetails? = null,
    @SerializedName("timestamp")
    var timestamp: String? = null,
)
