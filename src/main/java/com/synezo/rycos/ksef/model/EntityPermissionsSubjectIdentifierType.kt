/*
 * Lists subject identifier types with their wire strings, plus helpers converting entries to and
 * from those strings.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class EntityPermissionsSubjectIdentifierType(val value: String) {

    Nip(value = "Nip");

    override fun toString(): String = value

    companion object {
        /**
         * Input that is not an entry encodes to null.
         */
        fun encode(data: Any?) = if (data is EntityPermissionsSubjectIdentifierType) data.toString() else null
        fun decode(data: Any?): EntityPermissionsSubjectIdentifierType? {
            if (data == null) return null
            // Matching ignores case, so "NIP" yields Nip; an entry passed directly also matches by
            // identity, and unmatched input yields null.
            val normalizedData = data.toString().lowercase()
            return entries.firstOrNull { it === data || it.toString().lowercase() == normalizedData }
        }
    }
}
