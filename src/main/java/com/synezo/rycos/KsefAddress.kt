/*
 * Gson-mapped address where every field is a nullable string defaulting to null, except country,
 * which is non-null and defaults to "PL".
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefAddress(
    @SerializedName("street") val street: String? = null,
    @SerializedName("buildingNumber") val buildingNumber: String? = null,
    @SerializedName("apartmentNumber") val apartmentNumber: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("addressL1") val addressL1: String? = null,
    @SerializedName("addressL2") val addressL2: String? = null,
    @SerializedName("country") val country: String = "PL"
)
