package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: NipVatUe
 */

@Serializable
enum class EuEntityAdministrationPermissionsContextIdentifierType(val value: String) {

    @SerialName(value = "NipVatUe") NipVatUe("NipVatUe");

    /**
     * see [java.lang.Object.toString]
     */
    override fun toString(): kotlin.String {
        // Keep equal to the SerialName text, since encode emits this string.
        return value
    }

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is EuEntityAdministrationPermissionsContextIdentifierType) "$data" else null

        /**
         * Returns a valid [EuEntityAdministrationPermissionsContextIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): EuEntityAdministrationPermissionsContextIdentifierType? = data?.let {
            val normalizedData = "$it".lowercase()
            // An instance of this enum matches itself; other input is compared through its string
            // form, ignoring case, so "NIPVATUE" decodes to NipVatUe.
            EuEntityAdministrationPermissionsContextIdentifierType.values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
