/*
 * Enumerates personal permission types with the same eight values as the scope enum, and converts
 * them to and from strings in the same way.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Typ uprawnień.
 */
@Serializable
enum class PersonalPermissionType(val value: String) {
    CredentialsManage("CredentialsManage"),
    CredentialsRead("CredentialsRead"),
    InvoiceWrite("InvoiceWrite"),
    InvoiceRead("InvoiceRead"),
    Introspection("Introspection"),
    SubunitManage("SubunitManage"),
    EnforcementOperations("EnforcementOperations"),
    VatUeManage("VatUeManage");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = if (data is PersonalPermissionType) data.toString() else null
        fun decode(data: Any?): PersonalPermissionType? {
            // Null input returns here; non-null input that matches no value, such as "invoice",
            // falls through find and also yields null.
            if(data == null) return null
            val normalizedData = data.toString().lowercase()
            return entries.find { it === data || normalizedData == it.toString().lowercase() }
        }
    }
}
