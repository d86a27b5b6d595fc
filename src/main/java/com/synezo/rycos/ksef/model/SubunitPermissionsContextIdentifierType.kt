/*
 * Kinds of context identifier for subunit permissions, InternalId or Nip, read and written by
 * their @SerialName texts. toString returns the same text, which encode and decode use.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SubunitPermissionsContextIdentifierType(
    val value: String
) {
    @SerialName(value = "InternalId")
    InternalId("InternalId"),
    @SerialName(value = "Nip")
    Nip("Nip");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = if (data is SubunitPermissionsContextIdentifierType) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): SubunitPermissionsContextIdentifierType? = data?.let {
            // Every input is turned into text first, so decode("NIP") gives Nip, while a
            // non-string such as 42 becomes "42" and matches nothing.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
