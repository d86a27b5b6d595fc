/*
 * Gson maps a JSON object with four optional string fields onto this class, one key per property.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also provides a no-argument constructor.
 */
data class WkfReqRes(
    @SerializedName("orgNip")          var orgNip : String? = null,
    @SerializedName("vendorDeviceId")  var vendorDeviceId : String? = null,
    @SerializedName("vendorId")        var vendorId : String? = null,
    @SerializedName("opPayload")       var opPayload : String? = null

)
