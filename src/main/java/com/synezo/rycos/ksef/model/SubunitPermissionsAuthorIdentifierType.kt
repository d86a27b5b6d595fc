package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Typ identyfikatora uwierzytelnionego:
//   Nip = Nip
//   Pesel = Pesel
//   Fingerprint = Odcisk certyfikatu
@Serializable
enum class SubunitPermissionsAuthorIdentifierType(val value: String) {
    @SerialName(value = "Nip")
    Nip("Nip"),

    @SerialName(value = "Pesel")
    Pesel("Pesel"),

    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    /**
     * encode and decode both rely on toString returning the wire value rather than the constant
     * name.
     */
    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = (data as? SubunitPermissionsAuthorIdentifierType)?.toString()
        fun decode(data: Any?): SubunitPermissionsAuthorIdentifierType? {
            if (data == null) {return null}
            // Try to find an instance, accepting both the enum instance and the raw value
            val normalizedData = data.toString().lowercase()
            // Matching ignores case, so "PESEL" and "pesel" both give Pesel; anything unmatched
            // gives null.
            return entries.firstOrNull { it == data || normalizedData == it.toString().lowercase() }
        }
    }
}
