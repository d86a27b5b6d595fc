/*
 * Groups debit, credit and total as ReconciliationLabelField values, and ReconciliationSchemes
 * uses this shape for both pos and host.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization fails decoding if any of the three keys is
 * missing.
 */
@Serializable
data class ReconciliationSchemesDetails(
    @SerializedName("debit")
    val debit: ReconciliationLabelField,
    @SerializedName("credit")
    val credit: ReconciliationLabelField,
    @SerializedName("total")
    val total: ReconciliationLabelField,
)
