/*
 * Gson request body that names a default printer by MAC address and name, both optional.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class SetDefaultPrinterRequest(
    @SerializedName("macAddress") val macAddress: String? = null,
    @SerializedName("name") val name: String? = null
)
