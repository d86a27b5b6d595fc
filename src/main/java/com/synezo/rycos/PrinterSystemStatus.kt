package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Response of GET /printer/status.
 */
data class PrinterSystemStatus(
    @SerializedName("captureServer") val captureServer: CaptureServerStatus,
    @SerializedName("bluetoothPrinter") val bluetoothPrinter: BluetoothPrinterStatus,
    @SerializedName("queuedJobsCount") val queuedJobsCount: Int,
    @SerializedName("totalJobsCount") val totalJobsCount: Int,
    @SerializedName("timestamp") val timestamp: String
)
