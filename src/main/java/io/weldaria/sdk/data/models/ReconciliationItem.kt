/*
 * Holds one reconciliation record read from JSON: Gson uses each @SerializedName key, while
 * kotlinx.serialization uses the property names, which match those keys.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ReconciliationItem(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: String,
    @SerializedName("time") val time: String,
    @SerializedName("is_balanced") val is_balanced: LabelField<Boolean>,
    @SerializedName("total") val total: String,
    @SerializedName("currency") val currency: LocalizationField
)
