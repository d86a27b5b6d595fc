/*
 * Invoice permissions granted to an EU entity, written and read as "InvoiceWrite" and
 * "InvoiceRead". Encode and decode convert through toString, which returns that text.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EuEntityPermissionType(
    val value: String
) {
    @SerialName(value = "InvoiceWrite")
    InvoiceWrite("InvoiceWrite"),
    @SerialName(value = "InvoiceRead")
    InvoiceRead("InvoiceRead");

    override fun toString(): String = value

    companion object {
        /**
         * Any input that is not an instance of this enum yields null, including null itself and a
         * String with matching text.
         */
        fun encode(data: Any?): String? = if (data is EuEntityPermissionType) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): EuEntityPermissionType? = data?.let {
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
