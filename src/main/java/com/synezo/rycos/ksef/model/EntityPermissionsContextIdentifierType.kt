/*
 * Enum of the two context identifier kinds, each holding its wire string, which toString returns
 * and encode and decode build on.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EntityPermissionsContextIdentifierType(
    val value: String
) {
    @SerialName(
        value = "Nip"
    )
    Nip("Nip"),
    @SerialName(
        value = "InternalId"
    )
    InternalId("InternalId");

    override fun toString(): String = value

    companion object {
        /**
         * Returns the constant's wire string for an instance of this enum, and null for anything
         * else, null included.
         */
        fun encode(data: Any?): String? = if (data is EntityPermissionsContextIdentifierType) "$data" else null

        fun decode(data: Any?): EntityPermissionsContextIdentifierType? = data?.let {
            // Text matching ignores case, so "nip" or "NIP" decode to Nip; input matching no
            // constant yields null.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
