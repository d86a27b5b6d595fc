/*
 * Reply envelope pairing a WkfReqRes result with a numeric code and message.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * All three fields are nullable and default to null.
 */
data class WkfResponse(
    @SerializedName("result")  var result : WkfReqRes? = null,
    @SerializedName("code")    var code : Int?    = null,
    @SerializedName("message") var message : String? = null

)
