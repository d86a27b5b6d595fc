/*
 * Header fields that Gson maps to and from the JSON keys named in the SerializedName annotations.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * All properties are mutable and default to null, so a header can start empty.
 */
data class FRHeader(
    @SerializedName("externalrefFR")
    var externalrefFR: String? = null,
    @SerializedName("datetimeFR")
    var datetimeFR: String? = null,
    @SerializedName("customerNIP")
    var customerNIP: String? = null,
    @SerializedName("additionalInfo")
    var additionalInfo: String? = null,
    @SerializedName("currency")
    var currency: String? = null
)
