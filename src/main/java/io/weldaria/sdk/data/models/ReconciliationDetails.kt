/*
 * Holds a reconciliation summary split into purchase, refund, purchase reversal, refund reversal
 * and total, each a ReconciliationLabelField.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson reads the SerializedName keys and kotlinx.serialization reads the property names, which
 * match here because the properties keep snake_case.
 */
@Serializable
data class ReconciliationDetails(
    @SerializedName("purchase") val purchase: ReconciliationLabelField,
    @SerializedName("refund") val refund: ReconciliationLabelField,
    @SerializedName("purchase_reversal") val purchase_reversal: ReconciliationLabelField,
    @SerializedName("refund_reversal") val refund_reversal: ReconciliationLabelField,
    @SerializedName("total") val total: ReconciliationLabelField
)
