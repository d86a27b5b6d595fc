package com.synezo.rycos

import com.google.gson.annotations.SerializedName
import io.weldaria.sdk.data.models.LabelField

/**
 * Gson reads keys name, pos and host; pos and host share one detail shape.
 */
data class ReconciliationSchemes(
    @SerializedName("name")
    val name: LabelField<String?>,
    @SerializedName("pos")
    val pos: ReconciliationSchemesDetails,
    @SerializedName("host")
    val host: ReconciliationSchemesDetails,
)
