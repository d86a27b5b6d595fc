/*
 * Holds one scan for Gson; the JSON key scanResult fills the lowercase scanresult property.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class ScanData(
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("result") var result: String? = null,
    @SerializedName("scanResult") var scanresult: String? = null
)
