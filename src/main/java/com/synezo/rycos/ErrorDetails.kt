package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Error object of an Aplikasa 123 JSON-RPC reply, e.g. {"code":"002","message":"Timeout error"}. The
 * data-class toString ("ErrorDetails(code=000, message=NONE)") is sent to clients as errorDescription.
 */
data class ErrorDetails(
    @SerializedName("code") var code: String? = null,
    @SerializedName("message") var message: String? = null
)
