/*
 * Maps buyer identifier kinds to their wire strings, with encode giving the string only for enum
 * values and decode matching any input by its string form, ignoring case.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class BuyerIdentifierType(
    val value: String
) {
    Nip("Nip"),
    VatUe("VatUe"),
    Other("Other"),
    None("None");

    /**
     * Both encode and decode depend on this returning value.
     */
    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? {
            return if (data is BuyerIdentifierType) data.toString() else null
        }

        fun decode(data: Any?): BuyerIdentifierType? {
            return if (data != null) {
                // Case is ignored, so "vatue" decodes to VatUe; input that matches no entry yields
                // null.
                val normalizedData = data.toString().lowercase()
                BuyerIdentifierType.entries.firstOrNull {
                    data === it || it.toString().lowercase() == normalizedData
                }
            } else {
                null
            }
        }
    }
}
