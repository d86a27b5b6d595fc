package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: Nip, Pesel, Fingerprint
 */
@Serializable
enum class PersonPermissionsAuthorizedIdentifierType(val value: kotlin.String) {

    /**
     * Serial names equal the value strings. There is no System entry, so decode("System") returns
     * null here.
     */
    @SerialName(value = "Nip")
    Nip("Nip"),

    @SerialName(value = "Pesel")
    Pesel("Pesel"),

    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    /**
     * Returns the [value] instead of the enum variable name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is PersonPermissionsAuthorizedIdentifierType) "$data" else null

        /**
         * Returns a valid [PersonPermissionsAuthorizedIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): PersonPermissionsAuthorizedIdentifierType? = data?.let {
            // Compares whole strings ignoring case, so "PESEL" gives Pesel; any other object is
            // matched by its toString.
            val normalizedData = "$it".lowercase()
            entries.firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
