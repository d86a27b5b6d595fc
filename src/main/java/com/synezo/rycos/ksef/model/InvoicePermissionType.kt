/*
 * Lists the invoice permission kinds, each carrying its wire string, with helpers that convert
 * entries to and from that string.
 */
package com.synezo.rycos.ksef.model

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
enum class InvoicePermissionType(
    val value: String,
) {
    SelfInvoicing("SelfInvoicing"),
    TaxRepresentative("TaxRepresentative"),
    RRInvoicing("RRInvoicing"),
    PefInvoicing("PefInvoicing"),
    ;

    /**
     * encode and decode both compare against this value, so it must stay unique per entry.
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Anything that is not an entry, null included, encodes to null.
         */
        fun encode(data: Any?): String? = (data as? InvoicePermissionType)?.toString()

        // Matches either the same entry or its value, ignoring case
        fun decode(data: Any?): InvoicePermissionType? =
            data?.let { input ->
                val normalizedData = input.toString().lowercase(Locale.ROOT)
                // Example: "rrinvoicing" lowercases to match RRInvoicing; unmatched input gives
                // null.
                entries.find { input == it || normalizedData == it.toString().lowercase(Locale.ROOT) }
            }
    }
}
