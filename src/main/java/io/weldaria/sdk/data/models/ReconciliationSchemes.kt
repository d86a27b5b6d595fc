package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Each SerializedName key matches its property name, so Gson and kotlinx.serialization read and
 * write the same JSON keys.
 */
@Serializable
data class ReconciliationSchemes(
    @SerializedName("name")
    val name: LabelField<String?>,
    @SerializedName("pos")
    val pos: ReconciliationSchemesDetails,
    @SerializedName("host")
    val host: ReconciliationSchemesDetails,
)
