/*
 * Wraps a total count with its reconciliation entries; kotlinx.serialization decodes a missing
 * list as empty.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ReconciliationList(
    @SerializedName("total") val total: Int,
    @SerializedName("reconciliations") val reconciliations: List<ReconciliationItem> = emptyList()
)
