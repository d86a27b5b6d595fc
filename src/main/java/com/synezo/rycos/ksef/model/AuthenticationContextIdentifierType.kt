/*
 * Enum of identifier kinds whose toString returns its value, which encode emits and decode matches
 * against.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class AuthenticationContextIdentifierType(val value: String) {
    Nip("Nip"),
    InternalId("InternalId"),
    NipVatUe("NipVatUe"),
    PeppolId("PeppolId");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Returns null for anything that is not an entry, so encode("Nip") yields null.
         */
        fun encode(data: Any?): String? {
            return if (data is AuthenticationContextIdentifierType) data.toString() else null
        }

        // Matches by identity or by case-insensitive string value
        fun decode(data: Any?): AuthenticationContextIdentifierType? {
            if (data == null) return null
            val normalized = data.toString().lowercase()
            // For example, decode("NIPVATUE") lowercases to "nipvatue" and yields NipVatUe, while
            // unmatched text returns null.
            return entries.find { data === it || normalized == it.toString().lowercase() }
        }
    }
}
