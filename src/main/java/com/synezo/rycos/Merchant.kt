package com.synezo.rycos

import com.google.gson.annotations.SerializedName
import io.weldaria.sdk.data.models.LocalizationField

data class Merchant(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: LocalizationField,
    @SerializedName("address") val address: LocalizationField,
    @SerializedName("category_code") val category_code: String
)
