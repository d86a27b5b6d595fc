/*
 * Gson-mapped summary of the default Bluetooth printer, its connection and the paired printers.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class BluetoothPrinterStatus(
    @SerializedName("configured") val hasDefaultPrinter: Boolean,
    @SerializedName("defaultPrinterName") val defaultPrinterName: String? = null,
    @SerializedName("defaultPrinterMac") val defaultPrinterMac: String? = null,
    @SerializedName("connected") val connected: Boolean = false,
    @SerializedName("pairedPrinters") val pairedPrinters: List<BluetoothPrinterInfo>? = null
)
