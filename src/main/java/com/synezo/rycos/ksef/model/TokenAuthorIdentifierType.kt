package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * * `Nip` - Identyfikator NIP
 * * `Pesel` - Identyfikator PESEL
 * * `Fingerprint` - Identyfikator certyfikatu
 *
 * Values: Nip,Pesel,Fingerprint
 */
@Serializable
enum class TokenAuthorIdentifierType(val value: kotlin.String) {

    /**
     * Constant names match their values. The serializer writes the name, so keep the two equal
     * when renaming.
     */
    Nip("Nip"),

    Pesel("Pesel"),

    Fingerprint("Fingerprint");

    /**
     * Override toString to avoid using the enum constructor
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is TokenAuthorIdentifierType) "$data" else null

        /**
         * Returns a valid [TokenAuthorIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): TokenAuthorIdentifierType? = data?.let {
            // Matching is case-insensitive, so "PESEL" decodes to Pesel. An enum instance matches
            // itself directly, and anything unmatched gives null.
            val normalizedData = "$it".lowercase()
            TokenAuthorIdentifierType.values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
