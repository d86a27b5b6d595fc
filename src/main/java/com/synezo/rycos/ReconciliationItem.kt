package com.synezo.rycos

import com.google.gson.annotations.SerializedName
import io.weldaria.sdk.data.models.LabelField
import io.weldaria.sdk.data.models.LocalizationField

/**
 * Amounts and timestamps stay as strings exactly as received; is_balanced carries its flag inside
 * a LabelField.
 */
data class ReconciliationItem(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: String,
    @SerializedName("time") val time: String,
    @SerializedName("is_balanced") val is_balanced: LabelField<Boolean>,
    @SerializedName("total") val total: String,
    @SerializedName("currency") val currency: LocalizationField
)
