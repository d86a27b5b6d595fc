/*
 * Names the subject identifier kinds, each printing as its value string; encode returns that
 * string only for an instance of this enum, while decode maps any value back by matching its text
 * without regard to case.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class IndirectPermissionsSubjectIdentifierType(val value: String) {

    Nip("Nip"),

    Pesel("Pesel"),

    Fingerprint("Fingerprint");

    override fun toString(): String = value

    companion object {

        fun encode(
            data: Any?,
        ): String? = if (data is IndirectPermissionsSubjectIdentifierType) "$data" else null

        fun decode(
            data: Any?,
        ): IndirectPermissionsSubjectIdentifierType? {
            if (data == null) return null
            val normalizedData = "$data".lowercase()

            return IndirectPermissionsSubjectIdentifierType.entries.firstOrNull {
                // Input "PESEL" lowercases to "pesel" and matches Pesel; text that matches no
                // entry gives null.
                data === it || "$it".lowercase() == normalizedData
            }
        }
    }
}
