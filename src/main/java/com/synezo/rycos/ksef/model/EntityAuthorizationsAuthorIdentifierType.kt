/*
 * Identifier kinds for the author of an entity authorization (Nip, Pesel or Fingerprint), each
 * holding its JSON text. toString returns that text, and both encode and decode rely on it for
 * round-trips.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EntityAuthorizationsAuthorIdentifierType(
    val value: String
) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "Pesel")
    Pesel("Pesel"),
    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = if (data is EntityAuthorizationsAuthorIdentifierType) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): EntityAuthorizationsAuthorIdentifierType? = data?.let {
            val normalizedData = "$it".lowercase()
            // The match ignores case, so "PESEL" and "pesel" both decode to Pesel.
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
