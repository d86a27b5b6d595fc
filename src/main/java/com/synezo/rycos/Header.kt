/*
 * Gson maps header JSON keys to these nullable fields; every value, including datetimeFR, stays a
 * raw string with no parsing or checks here.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Header(
    @SerializedName("additionalInfo")
    var additionalInfo: String? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("customerNIP")
    var customerNIP: String? = null,
    @SerializedName("datetimeFR")
    var datetimeFR: String? = null,
    @SerializedName("externalrefFR")
    var externalrefFR: String? = null
)
