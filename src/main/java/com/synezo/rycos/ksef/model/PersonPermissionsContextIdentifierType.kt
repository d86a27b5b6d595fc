/*
 * Lists identifier kinds whose serial name, value and toString all match. The companion converts
 * entries to and from these strings.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PersonPermissionsContextIdentifierType(val value: String) {
    @SerialName("Nip")
    Nip("Nip"),

    @SerialName("InternalId")
    InternalId("InternalId"),

    ;override fun toString(): String = value

    companion object {
        /**
         * Returns null for any non-entry; otherwise the entry's value, so Nip gives "Nip".
         */
        fun encode(data: Any?): String? = if (data !is PersonPermissionsContextIdentifierType) null else "$data"

        // Matches the same entry or any entry whose value equals the input, ignoring case
        fun decode(data: Any?): PersonPermissionsContextIdentifierType? = data?.let {
            // Lowercasing both sides lets "NIP" or "nip" decode to Nip; no match returns null.
            val normalizedData = "$it".lowercase()
            entries.firstOrNull { entry -> it == entry || entry.toString().lowercase() == normalizedData }
        }
    }
}
