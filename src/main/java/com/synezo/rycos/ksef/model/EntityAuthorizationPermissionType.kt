/*
 * Defines entity authorization permission kinds and their wire strings; encode writes an instance
 * as its string, and decode maps any object's text back to an instance.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class EntityAuthorizationPermissionType(val value: String) {
    SelfInvoicing("SelfInvoicing"),
    RRInvoicing("RRInvoicing"),
    TaxRepresentative("TaxRepresentative"),
    PefInvoicing("PefInvoicing");

    override fun toString(): String = value

    companion object {
        /**
         * Any other input gives null, even a string that names a permission.
         */
        fun encode(data: Any?): String? = if (data is EntityAuthorizationPermissionType) data.toString() else null

        // Matches either the enum instance itself or its value, case-insensitively
        fun decode(data: Any?): EntityAuthorizationPermissionType? {
            if (data == null) return null
            // Input that is not a string is compared by its toString text; for example,
            // "PEFINVOICING" becomes PefInvoicing.
            val normalizedData = data.toString().lowercase()
            for (value in entries) {
                if (data === value || normalizedData == value.toString().lowercase()) {
                    return value
                }
            }
            // Text that matches no permission gives null rather than throwing.
            return null
        }
    }
}
