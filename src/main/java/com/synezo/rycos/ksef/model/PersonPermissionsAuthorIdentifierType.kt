package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: Nip, Pesel, Fingerprint, System
 */
@Serializable
enum class PersonPermissionsAuthorIdentifierType(val value: kotlin.String) {

    /**
     * Serial names equal the value strings, so JSON and encode produce the same text; keep the two
     * in step.
     */
    @SerialName(value = "Nip")
    Nip("Nip"),

    @SerialName(value = "Pesel")
    Pesel("Pesel"),

    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint"),

    @SerialName(value = "System")
    System("System");

    /**
     * Returns the [value] instead of the enum variable name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is PersonPermissionsAuthorIdentifierType) "$data" else null

        /**
         * Returns a valid [PersonPermissionsAuthorIdentifierType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): PersonPermissionsAuthorIdentifierType? = data?.let {
            // Matches the enum itself or its value ignoring case, so "nip" and "NIP" both give
            // Nip; unknown input gives null.
            val normalizedData = "$it".lowercase()
            entries.firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
