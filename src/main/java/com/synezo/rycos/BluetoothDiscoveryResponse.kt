/*
 * Gson-mapped payload listing found Bluetooth printers and the scan state.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class BluetoothDiscoveryResponse(
    @SerializedName("devices") val devices: List<BluetoothPrinterInfo>,
    @SerializedName("scanning") val discovering: Boolean,
    @SerializedName("timestamp") val timestamp: String? = null
)
