/*
 * Lists the identifier kinds an author may use, each serialized under its own name, with companion
 * helpers that turn an entry into its name and parse a name back.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Enum values: Nip, Pesel, Fingerprint
 */
@Serializable
enum class EuEntityPermissionsAuthorIdentifierType(val value: String) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "Pesel")
    Pesel("Pesel"),
    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    override fun toString(): String = value

    companion object {

        fun encode(data: Any?): String? = if (data is EuEntityPermissionsAuthorIdentifierType) "$data" else null

        fun decode(data: Any?): EuEntityPermissionsAuthorIdentifierType? {
            data ?: return null
            val normalizedData = "$data".lowercase()
            // The input matches an entry if it is that same entry or if its text equals the
            // entry's name ignoring case, so "pesel" or "PESEL" both give Pesel; unknown text
            // gives null.
            return entries.firstOrNull { it === data || normalizedData == "$it".lowercase() }
        }
    }
}
