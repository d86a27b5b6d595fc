/*
 * Holds one record that Gson maps by the serialized keys; every field is nullable and defaults to
 * null, so a key missing from the JSON stays null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class InfoFR(

    @SerializedName("canceled")        var canceled: Boolean? = null,
    @SerializedName("currency")        var currency: String? = null,
    @SerializedName("docnumberFR")     var docnumberFR: String? = null,
    @SerializedName("grossAmount")     var grossAmount: Long? = null,
    @SerializedName("jpkid")           var jpkid: String? = null,
    @SerializedName("paymentAmount")   var paymentAmount: Long? = null

)
