package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable

public enum class CertificateSubjectIdentifierType(public val value: kotlin.String) {

    @SerialName(value = "Nip")
    Nip("Nip"),

    @SerialName(value = "Pesel")
    Pesel("Pesel"),

    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    /**
     * Override [toString()][java.lang.Enum.toString] to avoid using the enum
     * variable name as the value, and instead use [CertificateSubjectIdentifierType.value] instead.
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Returns the wire value for an entry, e.g. Pesel gives "Pesel"; anything that is not an
         * entry gives null.
         */
        public fun encode(data: kotlin.Any?): kotlin.String? = entries.find { it == data }?.toString()

        /**
         * Case-insensitive, so "NIP" and "nip" both give Nip; unmatched or null input gives null.
         */
        public fun decode(data: kotlin.Any?): CertificateSubjectIdentifierType? {
            // Convert input to lowercase string for case-insensitive comparison
            val normalizedData = data?.toString()?.lowercase()
            // Find matching enum entry ignoring case
            return entries.find{ data === it || normalizedData == it.toString().lowercase() }
        }
    }
}
