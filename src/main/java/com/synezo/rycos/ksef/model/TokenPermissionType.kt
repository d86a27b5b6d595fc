/*
 * Lists token permissions, each carrying its wire string. toString returns that string, and the
 * companion converts values to and from entries.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class TokenPermissionType(val value: String) {
    InvoiceRead("InvoiceRead"),
    InvoiceWrite("InvoiceWrite"),
    CredentialsRead("CredentialsRead"),
    CredentialsManage("CredentialsManage"),
    SubunitManage("SubunitManage"),
    EnforcementOperations("EnforcementOperations"),
    Introspection("Introspection");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Returns null for anything that is not an entry, including a matching plain string.
         */
        fun encode(data: Any?): String? = if (data is TokenPermissionType) data.toString() else null

        // Matches an entry by identity or by case-insensitive string value.
        fun decode(data: Any?): TokenPermissionType? = data?.let { entries.find { v -> it === v || it.toString().lowercase() == v.toString().lowercase() } }
    }
}
