package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Body of POST /printer/send: base64 ESC/POS data and an optional target printer.
 */
data class PrinterSendRawRequest(
    @SerializedName("printerMac") val printerMac: String? = null,
    @SerializedName("printerName") val printerName: String? = null,
    @SerializedName("data") val data: String
)
