package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Issue Print - Response
 */
data class FRIssuePrintResult(
    @SerializedName("jobId")
    val jobId: String? = null,
    @SerializedName("captured")
    val captured: Boolean = false,
    @SerializedName("forwarded")
    val forwarded: Boolean = false,
    @SerializedName("printerName")
    val printerName: String? = null,
    @SerializedName("printerMac")
    val printerMac: String? = null,
    @SerializedName("bytesWritten")
    val bytesWritten: Long = 0,
    @SerializedName("error")
    val error: String? = null
)
