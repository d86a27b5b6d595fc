/*
 * Serializable invoicing mode, either Online or Offline. Encode returns the string only for an
 * InvoicingMode and null for anything else.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class InvoicingMode(val value: String) {
    Online("Online"),
    Offline("Offline");

    override fun toString() =
        value

    companion object {
        fun encode(data: Any?) =
            (data as? InvoicingMode)?.toString()

        fun decode(data: Any?) =
            data?.let { normalizedData ->
                val str = normalizedData.toString().lowercase()
                // Case-insensitive comparison, so "ONLINE" decodes to Online.
                entries.firstOrNull { it === data || it.toString().lowercase() == str }
            }
    }
}
