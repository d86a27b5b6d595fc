package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * * `Nip` - Identyfikator NIP
 * * `InternalId` - Wewnętrzny identyfikator
 * * `NipVatUe` - Identyfikator VAT-UE
 * * `PeppolId` - Identyfikator Dostawcy usług Peppol
 *
 * Values: Nip,InternalId,NipVatUe,PeppolId
 */
@Serializable
enum class TokenContextIdentifierType(val value: kotlin.String) {

    /**
     * Value and constant name are kept identical because encode returns toString(), which is the
     * value.
     */
    Nip("Nip"),

    InternalId("InternalId"),

    NipVatUe("NipVatUe"),

    PeppolId("PeppolId");

    /**
     * Override toString to avoid using the enum constructor
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is TokenContextIdentifierType) "$data" else null

        /**
         * Returns a valid [TokenContextIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): TokenContextIdentifierType? = data?.let {
            val normalizedData = "$it".lowercase()
            // values() builds a fresh array on each call. The first constant whose lowercased
            // value equals the lowercased input wins, so "nipvatue" gives NipVatUe.
            TokenContextIdentifierType.values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
