/*
 * Names the target identifier kinds, each printing as its value string; encode returns that string
 * only for an instance of this enum, while decode maps any value back by matching its text without
 * regard to case.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class IndirectPermissionsTargetIdentifierType(val value: String) {

    Nip("Nip"),

    AllPartners("AllPartners"),

    InternalId("InternalId");

    override fun toString(): String = value

    companion object {

        fun encode(
            data: Any?,
        ): String? = if (data is IndirectPermissionsTargetIdentifierType) "$data" else null

        fun decode(
            data: Any?,
        ): IndirectPermissionsTargetIdentifierType? {
            if (data == null) return null
            val normalizedData = "$data".lowercase()

            return IndirectPermissionsTargetIdentifierType.entries.firstOrNull {
                // Input "ALLPARTNERS" becomes "allpartners" and matches AllPartners; text that
                // matches no entry gives null.
                data === it || "$it".lowercase() == normalizedData
            }
        }
    }
}
