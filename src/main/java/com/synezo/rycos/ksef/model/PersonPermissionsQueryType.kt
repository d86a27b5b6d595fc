/*
 * Lists the two query types, each carrying the wire string that toString returns, and the
 * companion converts values to and from it.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonPermissionsQueryType(val value: String) {
    PermissionsInCurrentContext("PermissionsInCurrentContext"),
    PermissionsGrantedInCurrentContext("PermissionsGrantedInCurrentContext"),
    ;

    override fun toString(): String = value

    companion object {
        /**
         * Returns null for any input that is not a PersonPermissionsQueryType.
         */
        fun encode(data: Any?): String? {
            if (data is PersonPermissionsQueryType) {
                return data.toString()
            }
            return null
        }

        fun decode(data: Any?): PersonPermissionsQueryType? {
            if (data == null) {
                return null
            }
            // Any non-null input is stringified, and matching ignores case, so
            // "permissionsgrantedincurrentcontext" yields PermissionsGrantedInCurrentContext,
            // while unknown text yields null.
            val normalized = data.toString().lowercase()
            return PersonPermissionsQueryType.entries.firstOrNull { (data === it) || (normalized == it.toString().lowercase()) }
        }
    }
}
