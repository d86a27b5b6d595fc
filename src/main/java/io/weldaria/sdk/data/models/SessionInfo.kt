/*
 * Carries user contact and merchant details for a session, with the merchant name in two variants.
 * Every field is nullable, so any of them may be absent.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class SessionInfo(
    @SerializedName("userName") val userName: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("tid") val tid: String?,
    @SerializedName("merchantEn") val merchantEn: String?,
    @SerializedName("merchantAr") val merchantAr: String?
)
