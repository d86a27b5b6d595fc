/*
 * Enumerates authentication method categories with their wire strings. encode returns null for
 * anything that is not a category, and decode matches case-insensitively.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class AuthenticationMethodCategory(val value: String) {
    XadesSignature("XadesSignature"),
    NationalNode("NationalNode"),
    Token("Token"),
    Other("Other");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = (data as? AuthenticationMethodCategory)?.toString()

        fun decode(data: Any?): AuthenticationMethodCategory? {
            if (data == null) {
                return null
            }

            // For example, "nationalnode" matches NationalNode, and the identity check also
            // accepts a constant passed in directly.
            val str = data.toString().lowercase()
            return entries.find {
                (data === it) || str == it.toString().lowercase()
            }
        }
    }
}
