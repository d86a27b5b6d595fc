package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: Brutto,Netto,Vat
 */

@Serializable
enum class AmountType(val value: kotlin.String) {


    /**
     * JSON uses the exact-case names, which are the same as value.
     */
    @SerialName("Brutto")
    Brutto("Brutto"),

    @SerialName("Netto")
    Netto("Netto"),

    @SerialName("Vat")
    Vat("Vat");

    /**
     * Returns [value] instead of the enum constant name.
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is AmountType) "$data" else null

        /**
         * Returns a valid [AmountType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): AmountType? = data?.let {
            val normalizedData = "$it".lowercase()
            // Matches either the constant itself or its text ignoring case, so "NETTO" gives Netto
            // and unknown text gives null.
            entries.firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
