/*
 * Lists the subunit identifier kinds, InternalId and Nip, each serialized and printed as its own
 * name, with companion conversion helpers.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: InternalId,Nip
 */
@Serializable
enum class SubunitPermissionsSubunitIdentifierType(val value: kotlin.String) {
    @SerialName(value = "InternalId")
    InternalId("InternalId"),
    @SerialName(value = "Nip")
    Nip("Nip");

    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Returns the constant's name, such as "InternalId"; any other input, null included, gives
         * null.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is SubunitPermissionsSubunitIdentifierType) "$data" else null

        fun decode(data: kotlin.Any?): SubunitPermissionsSubunitIdentifierType? = data?.let {
        val normalizedData = "$it".lowercase()
        // Case-insensitive name match, so "nip" yields Nip.
        SubunitPermissionsSubunitIdentifierType.entries.firstOrNull { value ->
            it == value || normalizedData == "$value".lowercase()
        }
    }
    }
}
