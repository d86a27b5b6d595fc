/*
 * Gson-mapped request naming a Bluetooth device to bond with; both fields are optional.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class BondDeviceRequest(
    @SerializedName("macAddress") val macAddress: String? = null,
    @SerializedName("name") val name: String? = null
)
