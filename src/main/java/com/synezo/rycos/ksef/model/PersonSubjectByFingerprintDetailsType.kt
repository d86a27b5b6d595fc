/*
 * Defines the two fingerprint-based person subject kinds with their wire strings; encode and
 * decode convert between constants and strings, and both return null for input they cannot map.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonSubjectByFingerprintDetailsType(val value: String) {
    PersonByFingerprintWithIdentifier("PersonByFingerprintWithIdentifier"),
    PersonByFingerprintWithoutIdentifier("PersonByFingerprintWithoutIdentifier");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = if (data is PersonSubjectByFingerprintDetailsType) data.toString() else null
        fun decode(data: Any?): PersonSubjectByFingerprintDetailsType? {
            if(data == null) return null
            val normalizedData = data.toString().lowercase()
            // Matching ignores case, so "PERSONBYFINGERPRINTWITHIDENTIFIER" yields the first
            // constant.
            return entries.find { it === data || normalizedData == it.toString().lowercase() }
        }
    }
}
