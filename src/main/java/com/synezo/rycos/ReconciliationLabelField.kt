package com.synezo.rycos

import com.google.gson.annotations.SerializedName
import io.weldaria.sdk.data.models.LocalizationField

/**
 * total is a string and count an integer, kept as received.
 */
data class ReconciliationLabelField(
    @SerializedName("label") val label: LocalizationField,
    @SerializedName("total") val total: String,
    @SerializedName("count") val count: Int
)
