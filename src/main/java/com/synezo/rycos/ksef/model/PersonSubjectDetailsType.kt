/*
 * Lists three person subject kinds, adding PersonByIdentifier to the two fingerprint kinds, each
 * carrying the string sent on the wire.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonSubjectDetailsType(val value: String) {
    PersonByIdentifier("PersonByIdentifier"),
    PersonByFingerprintWithIdentifier("PersonByFingerprintWithIdentifier"),
    PersonByFingerprintWithoutIdentifier("PersonByFingerprintWithoutIdentifier");

    override fun toString(): String = value

    companion object {
        /**
         * Anything that is not a constant of this enum, including a plain string, encodes to null.
         */
        fun encode(data: Any?): String? = if (data is PersonSubjectDetailsType) data.toString() else null
        fun decode(data: Any?): PersonSubjectDetailsType? {
            if(data == null) return null
            val normalizedData = data.toString().lowercase()
            return entries.find { it === data || normalizedData == it.toString().lowercase() }
        }
    }
}
