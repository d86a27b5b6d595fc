/*
 * Gson-mapped status record with a required running flag; host, port and lastError have
 * constructor defaults.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class CaptureServerStatus(
    @SerializedName("running") val running: Boolean,
    @SerializedName("host") val host: String = "127.0.0.1",
    @SerializedName("port") val port: Int = 9100,
    @SerializedName("lastError") val lastError: String? = null
)
