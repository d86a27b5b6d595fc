/*
 * Pairs a localized label with a string total and an integer count, readable by Gson or
 * kotlinx.serialization.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ReconciliationLabelField(
    @SerializedName("label") val label: LocalizationField,
    @SerializedName("total") val total: String,
    @SerializedName("count") val count: Int
)
