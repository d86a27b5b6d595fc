package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InvoiceQueryFormType(
    val value: String
) {
    @SerialName(value = "FA")
    FA("FA"),
    @SerialName(value = "PEF")
    PEF("PEF"),
    @SerialName(value = "FA_RR")
    FA_RR("FA_RR");

    override fun toString(): String = value

    companion object {
        /**
         * Anything but this enum encodes to null.
         */
        fun encode(data: Any?): String? = if (data is InvoiceQueryFormType) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): InvoiceQueryFormType? = data?.let {
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
