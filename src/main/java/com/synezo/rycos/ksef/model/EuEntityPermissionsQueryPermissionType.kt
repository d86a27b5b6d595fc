/*
 * Enumerates the four permission types a query can filter on; each constant serializes as its own
 * name, which is also its value and its toString result, so encode and decode convert through that
 * string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EuEntityPermissionsQueryPermissionType(val value: String) {

    @SerialName(value = "VatUeManage") VatUeManage("VatUeManage"),

    @SerialName(value = "InvoiceWrite") InvoiceWrite("InvoiceWrite"),

    @SerialName(value = "InvoiceRead") InvoiceRead("InvoiceRead"),

    @SerialName(value = "Introspection") Introspection("Introspection");

    override fun toString(): kotlin.String = value

    companion object {
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is EuEntityPermissionsQueryPermissionType) "$data" else null

        // Matches either the same constant or its value, ignoring case
        fun decode(data: kotlin.Any?): EuEntityPermissionsQueryPermissionType? = data?.let {
          // Null input skips this and returns null; otherwise "invoiceread" lowercases to match
          // InvoiceRead.
          val normalizedData = "$it".lowercase()
          values().firstOrNull { it == data || normalizedData == "$it".lowercase() }
        }
    }
}
