/*
 * Lists the subject identifier kinds; each serializes and prints as its own name, and companion
 * helpers convert loose values.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: Nip,Pesel,Fingerprint
 */
@Serializable
enum class SubunitPermissionsSubjectIdentifierType(val value: kotlin.String) {
    @SerialName(value = "Nip")
    Nip("Nip"),
    @SerialName(value = "Pesel")
    Pesel("Pesel"),
    @SerialName(value = "Fingerprint")
    Fingerprint("Fingerprint");

    override fun toString(): kotlin.String = value

    companion object {
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is SubunitPermissionsSubjectIdentifierType) "$data" else null

        /**
         * Matches the constant itself or any input whose text equals a name ignoring case, so
         * "PESEL" yields Pesel; null or no match yields null.
         */
        fun decode(data: kotlin.Any?): SubunitPermissionsSubjectIdentifierType? = data?.let {
        val normalizedData = "$it".lowercase()
        SubunitPermissionsSubjectIdentifierType.entries.firstOrNull { value ->
            it == value || normalizedData == "$value".lowercase()
        }
    }
    }
}
