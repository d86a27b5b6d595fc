/*
 * Holds the one subject-details kind, EntityByIdentifier, whose serialized name, value and
 * toString are all the same string. encode and decode turn it into that string and back.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EntitySubjectByIdentifierDetailsType(val value: String) {

    @SerialName(value = "EntityByIdentifier")
    EntityByIdentifier("EntityByIdentifier");


    override fun toString(): String {
        return this.value
    }


    companion object {

        fun encode(data: Any?): String? = if (data is EntitySubjectByIdentifierDetailsType) data.toString() else null


        /**
         * Returns the entry that is [data] itself or whose value equals [data] ignoring case.
         */
        fun decode(data: Any?): EntitySubjectByIdentifierDetailsType? {
            data ?: return null

            // With one entry, this returns EntityByIdentifier for that text in any letter case and
            // null for anything else, such as "EntityByFingerprint".
            val normalizedData = data.toString().lowercase()

            return entries.firstOrNull {
                data == it || normalizedData == it.toString().lowercase()
            }
        }
    }
}
