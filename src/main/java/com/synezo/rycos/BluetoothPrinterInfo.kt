/*
 * Gson-mapped description of one Bluetooth printer, identified by its MAC address.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class BluetoothPrinterInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("macAddress") val macAddress: String,
    @SerializedName("bonded") val bonded: Boolean,
    @SerializedName("isDefault") val isDefault: Boolean = false
)
