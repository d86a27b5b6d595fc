/*
 * Enum of subordinate entity identifier types, with helpers that turn constants into strings and
 * back, matching strings without regard to case.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
* * `Nip` –  Identyfikator NIP jednostki podrzednej.
*
* Values: Nip
*/

@Serializable
enum class SubordinateRoleSubordinateEntityIdentifierType(val value: kotlin.String) {

    /**
     * The serial name and the value are both "Nip", so JSON output and toString agree.
     */
    @SerialName(value = "Nip") Nip("Nip");

    /**
    *
    * @return The value of the enum
    */
    override fun toString(): kotlin.String = value

    companion object {
        /**
        *
        * @param [data] e.g. "Nip"
        * @return The serialized value or null if data is not an instance of this enum
        */
        fun encode(data: kotlin.Any?): kotlin.String? = (data as? SubordinateRoleSubordinateEntityIdentifierType)?.toString()

        /**
        *
        * @param [data] e.g. "nip" or "Nip"
        * @return The enum instance or null if the matching value is not found
        */
        fun decode(data: kotlin.Any?): SubordinateRoleSubordinateEntityIdentifierType? {
            // Returns before toString is called, so a null input gives null.
            if (data == null) return null
            val normalizedData = data.toString().lowercase()
            // An enum instance passes through by identity; otherwise "NIP" lowercases to "nip" and
            // matches Nip, and any unmatched string gives null.
            return entries.firstOrNull { data === it || normalizedData == it.toString().lowercase() }
        }
    }
}
