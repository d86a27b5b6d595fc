package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: PersonByIdentifier,PersonByFingerprintWithIdentifier,PersonByFingerprintWithoutIdentifier
 */
@Serializable
enum class PersonPermissionSubjectDetailsType(val value: kotlin.String) {

    /**
     * Keep SerialName and the constructor value identical: serialization uses the former, while
     * toString, encode and decode use the latter.
     */
    @SerialName(value = "PersonByIdentifier") PersonByIdentifier("PersonByIdentifier"),
    @SerialName(value = "PersonByFingerprintWithIdentifier") PersonByFingerprintWithIdentifier("PersonByFingerprintWithIdentifier"),
    @SerialName(value = "PersonByFingerprintWithoutIdentifier") PersonByFingerprintWithoutIdentifier("PersonByFingerprintWithoutIdentifier");

    /**
     * Override [toString()] to use the value defined in the API spec file instead of the enum
     * variable name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: Any?): kotlin.String? = if (data is PersonPermissionSubjectDetailsType) "$data" else null

        /**
         * Returns a valid [PersonPermissionSubjectDetailsType] for [data], null otherwise.
         */
        @OptIn(ExperimentalStdlibApi::class)
        fun decode(data: Any?): PersonPermissionSubjectDetailsType? = data?.let {
            // Matching ignores case, so "personbyidentifier" decodes to PersonByIdentifier. Null
            // or unmatched input gives null.
            val normalizedData = "$it".lowercase()
            // An enum instance matches itself directly. Any other input is compared through its
            // string form.
            PersonPermissionSubjectDetailsType.entries.firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
