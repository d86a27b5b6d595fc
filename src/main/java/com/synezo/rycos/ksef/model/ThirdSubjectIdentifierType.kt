package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * * `Nip` - Identyfikator NIP
 * * `InternalId` - Wewnętrzny identyfikator
 * * `VatUe` - Identyfikator z usługi VIES nadawany kontrahentom zagranicznym posiadającym siedzibę na terytorium UE
 * * `Other` - Identyfikator inny niż NIP, Wewnętrzny lub VAT UE
 * * `None` - Brak identyfikatora
 *
 * Values: Nip,InternalId,VatUe,Other,None
 */
@Serializable
enum class ThirdSubjectIdentifierType(val value: kotlin.String) {

    /**
     * Each constant name equals its value, so renaming a constant changes the serialized form.
     */
    Nip("Nip"),

    InternalId("InternalId"),

    VatUe("VatUe"),

    Other("Other"),

    None("None");

    /**
     * Override toString to avoid using the enum constructor
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is ThirdSubjectIdentifierType) "$data" else null

        /**
         * Returns a valid [ThirdSubjectIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): ThirdSubjectIdentifierType? = data?.let {
            // Lowercasing both sides makes matching case-insensitive, so "NIP" and "nip" both
            // decode to Nip. Non-string input is matched through its toString(), and unmatched
            // input yields null.
            val normalizedData = "$it".lowercase()
            ThirdSubjectIdentifierType.values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
