package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Outcome of sending ESC/POS bytes to a Bluetooth printer.
 */
data class PrintResult(
    @SerializedName("success") val success: Boolean,
    @SerializedName("jobId") val jobId: String? = null,
    @SerializedName("printerName") val printerName: String? = null,
    @SerializedName("printerMac") val printerMac: String? = null,
    @SerializedName("bytesWritten") val bytesWritten: Long = 0,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("error") val error: String? = null
)
