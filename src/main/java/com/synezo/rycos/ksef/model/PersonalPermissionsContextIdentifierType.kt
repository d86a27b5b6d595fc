/*
 * Defines the two context identifier kinds with their text values; encode returns null for
 * anything that isn't this enum.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonalPermissionsContextIdentifierType(val value: String) {

    Nip("Nip"),
    InternalId("InternalId");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? {
            return if (data is PersonalPermissionsContextIdentifierType) data.toString() else null
        }

        fun decode(data: Any?): PersonalPermissionsContextIdentifierType? {
            if (data == null) return null
            val value = data.toString().lowercase()
            // An enum instance matches itself; other input matches its text case-insensitively,
            // otherwise the result is null.
            return entries.find { data === it || value == it.toString().lowercase() }
        }
    }
}
