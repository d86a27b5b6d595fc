/*
 * Lists the kinds of identifier an authorized person can carry, each tied to a text value that
 * toString returns; the companion converts between enum and text.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonalPermissionsAuthorizedIdentifierType(val value: String) {

    Nip("Nip"),
    Pesel("Pesel"),
    Fingerprint("Fingerprint");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? {
            return if (data is PersonalPermissionsAuthorizedIdentifierType) data.toString() else null
        }

        fun decode(data: Any?): PersonalPermissionsAuthorizedIdentifierType? {
            if (data == null) return null
            // Matching ignores case, so "PESEL" or "pesel" both yield Pesel; unknown text gives
            // null instead of throwing.
            val value = data.toString().lowercase()
            return entries.find { data === it || value == it.toString().lowercase() }
        }
    }
}
