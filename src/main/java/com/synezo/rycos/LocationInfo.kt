/*
 * Carries a latitude/longitude pair and an optional provider, with Gson JSON key names.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class LocationInfo(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("provider") val provider: String? = null
)
