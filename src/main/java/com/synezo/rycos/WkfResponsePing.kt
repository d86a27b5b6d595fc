/*
 * Reply envelope whose result holds ping details, with optional code and message.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * result has no default and a non-null type, so callers must supply it.
 */
data class WkfResponsePing(
    @SerializedName("result")
    var result : WkfResponsePingDetails,
    @SerializedName("code")
    var code : Int? = null,
    @SerializedName("message")
    var message : String? = null
)
