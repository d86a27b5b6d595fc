/*
 * Holds one session record read from JSON. Gson maps fields by the SerializedName keys, and
 * kotlinx serialization uses the property names, which are identical. Amount and timestamps stay
 * as strings, and only reference_id and transaction may be null.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class Session(
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: String,
    @SerializedName("type") val type: String,
    @SerializedName("client_id") val client_id: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("expired_at") val expired_at: String,
    @SerializedName("reference_id") val reference_id: String?,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("transaction") val transaction: Transaction?
)
