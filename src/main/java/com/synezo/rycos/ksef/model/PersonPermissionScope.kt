/*
 * Permission scopes, each printing as its wire string; encode yields null for anything that is not
 * a scope, and decode maps values back case-insensitively.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonPermissionScope(val value: String) {
    CredentialsManage("CredentialsManage"),
    CredentialsRead("CredentialsRead"),
    InvoiceWrite("InvoiceWrite"),
    InvoiceRead("InvoiceRead"),
    Introspection("Introspection"),
    SubunitManage("SubunitManage"),
    EnforcementOperations("EnforcementOperations");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = (data as? PersonPermissionScope)?.toString()

        /**
         * Matches by identity or by lowercase string, so "invoiceread" gives InvoiceRead; null or
         * unknown text returns null.
         */
        fun decode(data: Any?): PersonPermissionScope? {
            if (data == null) return null
            val d = data.toString().lowercase()
            return entries.firstOrNull { data === it || d == it.toString().lowercase() }
        }
    }
}
