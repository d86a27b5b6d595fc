package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Permission status:  * Active  * Inactive 
 *
 * Values: Active,Inactive
 */

@Serializable

enum class PermissionState(val value: kotlin.String) {

    @SerialName(value = "Active") Active("Active"),
    @SerialName(value = "Inactive") Inactive("Inactive");

    /**
     * encode and decode rely on this returning the wire value.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is PermissionState) "$data" else null

        /**
         * Returns a valid [PermissionState] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): PermissionState?  {
          if (data == null) {
            return null
          }
          val normalizedData = "$data".lowercase()
          // Matches the constant itself or its wire value ignoring case, so "active" and "ACTIVE"
          // both give Active; unknown text gives null.
          return entries.firstOrNull{ it -> data == it || normalizedData == "$it".lowercase() }
        }
    }
}
