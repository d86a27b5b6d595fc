/*
 * Lists indirect invoice permissions with their wire strings and helpers converting arbitrary
 * values to and from entries.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class IndirectPermissionType(val value: String) {
    InvoiceRead("InvoiceRead"),
    InvoiceWrite("InvoiceWrite");

    override fun toString() = value

    companion object {
        fun encode(data: Any?): String? = (data as? IndirectPermissionType)?.toString()

        fun decode(data: Any?): IndirectPermissionType? {
            if (data == null) return null
            val normalized = data.toString().lowercase()
            // The match ignores case, so "invoicewrite" gives InvoiceWrite, and input that matches
            // no entry yields null.
            return entries.firstOrNull { data === it || it.toString().lowercase() == normalized }
        }
    }
}
