/*
 * Lists the invoice types, each sent as a wire string equal to its constant name. Companion
 * helpers convert constants to strings and strings back to constants.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class InvoiceType(val value: String) {
    Vat("Vat"),
    Zal("Zal"),
    Kor("Kor"),
    Roz("Roz"),
    Upr("Upr"),
    KorZal("KorZal"),
    KorRoz("KorRoz"),
    VatPef("VatPef"),
    VatPefSp("VatPefSp"),
    KorPef("KorPef"),
    VatRr("VatRr"),
    KorVatRr("KorVatRr");

    override fun toString() =
        value

    companion object {
        fun encode(data: Any?) =
            (data as? InvoiceType)?.toString()

        fun decode(data: Any?) =
            data?.let { normalizedData ->
                val str = normalizedData.toString().lowercase()
                // Matches the same constant or any value whose string form equals a name ignoring
                // case, so "korzal" yields KorZal. Null or unknown input yields null.
                entries.firstOrNull { it === data || it.toString().lowercase() == str }
            }
    }
}
