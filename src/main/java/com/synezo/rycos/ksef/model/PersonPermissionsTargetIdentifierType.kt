/*
 * Lists target identifier kinds, each serialized under its own name, with conversions between
 * entries and their string form.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PersonPermissionsTargetIdentifierType(val value: String) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "AllPartners")
    AllPartners("AllPartners"),
    @SerialName(value = "InternalId")
    InternalId("InternalId");

    override fun toString(): String = value

    companion object {
        /**
         * Any value that is not an entry of this enum gives null, including a matching string.
         */
        fun encode(data: Any?): String? = if (data is PersonPermissionsTargetIdentifierType) "$data" else null
        fun decode(data: Any?): PersonPermissionsTargetIdentifierType? {
            data ?: return null
            // Lowercasing both sides lets "allpartners" or "ALLPARTNERS" resolve to AllPartners;
            // null or unmatched input returns null.
            val normalizedData = "$data".lowercase()
            // Matches either the same instance or a case-insensitive string form
            return PersonPermissionsTargetIdentifierType.entries.firstOrNull { data == it || "$it".lowercase() == normalizedData }
        }
    }
}
