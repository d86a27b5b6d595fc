/*
 * Holds device identity fields for Gson as nullable vars that default to null, so a record can
 * start empty and be filled later; the JSON key serialnumber maps to serialno.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class SNIDData(
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("serialnumber") var serialno: String? = null,
    @SerializedName("IMEI") var IMEI: String? = null,
    @SerializedName("androidid") var androidid: String? = null,
    @SerializedName("model") var model: String? = null,
    @SerializedName("deviceUUID") var deviceUUID: String? = null
)
