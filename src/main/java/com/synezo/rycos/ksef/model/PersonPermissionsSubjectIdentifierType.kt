/*
 * Lists subject identifier kinds, each serialized under its own name, with helpers that convert
 * between entries and their string form.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PersonPermissionsSubjectIdentifierType(val value: String) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "Pesel")
    Pesel("Pesel"),
    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    override fun toString(): String = value

    companion object {
        /**
         * Returns the entry's name only when given an entry of this enum, so Pesel gives "Pesel"
         * while the string "Pesel" gives null.
         */
        fun encode(data: Any?): String? = if (data is PersonPermissionsSubjectIdentifierType) "$data" else null
        fun decode(data: Any?): PersonPermissionsSubjectIdentifierType? {
            data ?: return null
            // Both sides are lowercased, so "NIP" and "nip" both resolve to Nip; unmatched input
            // gives null.
            val normalizedData = "$data".lowercase()
            // Matches either the same instance or a case-insensitive string form
            return PersonPermissionsSubjectIdentifierType.entries.firstOrNull { data == it || "$it".lowercase() == normalizedData }
        }
    }
}
