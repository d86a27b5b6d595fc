/*
 * Holds the single parent-entity identifier kind, Nip, which is serialized and printed as "Nip".
 * encode and decode convert between it and that string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EntityRolesParentEntityIdentifierType(val value: String) {

    @SerialName(value = "Nip")
    Nip("Nip");


    override fun toString(): String {
        return this.value
    }


    companion object {

        /**
         * Any argument that is not this enum, including the plain string "Nip", gives null.
         */
        fun encode(data: Any?): String? = if (data is EntityRolesParentEntityIdentifierType) data.toString() else null


        /**
         * Returns the entry that is [data] itself or whose value equals [data] ignoring case.
         */
        fun decode(data: Any?): EntityRolesParentEntityIdentifierType? {
            data ?: return null

            // Input of any type is compared through its toString, so "nip" and "NIP" both decode
            // to Nip.
            val normalizedData = data.toString().lowercase()

            return entries.firstOrNull {
                data == it || normalizedData == it.toString().lowercase()
            }
        }
    }
}
