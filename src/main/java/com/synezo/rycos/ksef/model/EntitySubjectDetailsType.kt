package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: EntityByIdentifier,EntityByFingerprint
 */

@Serializable
enum class EntitySubjectDetailsType(val value: String) {

    @SerialName(value = "EntityByIdentifier") EntityByIdentifier("EntityByIdentifier"),
    @SerialName(value = "EntityByFingerprint") EntityByFingerprint("EntityByFingerprint");

    /**
     * see [java.lang.Object.toString]
     */
    override fun toString(): kotlin.String {
        // encode and decode rely on this returning the same wire value given in SerialName.
        return value
    }

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is EntitySubjectDetailsType) "$data" else null

        /**
         * Returns a valid [EntitySubjectDetailsType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): EntitySubjectDetailsType? = data?.let {
            // Matching ignores case, so "entitybyfingerprint" decodes to EntityByFingerprint; null
            // input or unmatched text yields null rather than throwing.
            val normalizedData = "$it".lowercase()
            EntitySubjectDetailsType.values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
