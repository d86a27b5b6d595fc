/*
 * Lists the kinds of target identifier for personal permissions, each serialized under its value
 * string; the companion's encode and decode map between instances and those strings, relying on
 * toString returning value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PersonalPermissionsTargetIdentifierType(val value: String) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "AllPartners")
    AllPartners("AllPartners"),
    @SerialName(value = "InternalId")
    InternalId("InternalId");

    companion object {
        fun encode(data: Any?): String? =
            when (data) {
                is PersonalPermissionsTargetIdentifierType -> data.toString()
                else -> null
            }

        fun decode(data: Any?): PersonalPermissionsTargetIdentifierType? {
            if (data == null) return null
            val normalizedData = data.toString().lowercase()
            // Matches by identity or case-insensitively against value, so "nip" or "NIP" yields
            // Nip; anything unmatched gives null.
            return entries.firstOrNull { data === it || normalizedData == "$it".lowercase() }
        }
    }

    override fun toString(): String = value
}
