/*
 * Enumerates authentication methods, each holding its wire string, which toString returns. The
 * companion encode gives that string for a constant and null for anything else, and decode maps
 * values back to constants.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class AuthenticationMethod(val value: String) {
    Token("Token"),
    TrustedProfile("TrustedProfile"),
    InternalCertificate("InternalCertificate"),
    QualifiedSignature("QualifiedSignature"),
    QualifiedSeal("QualifiedSeal"),
    PersonalSignature("PersonalSignature"),
    PeppolSignature("PeppolSignature");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = (data as? AuthenticationMethod)?.toString()

        fun decode(data: Any?): AuthenticationMethod? {
            if (data == null) {
                return null
            }

            // Matching compares lowercased toString output, so both "token" and "TOKEN" decode to
            // Token; unmatched or null input yields null.
            val str = data.toString().lowercase()
            return entries.find {
                (data === it) || str == it.toString().lowercase()
            }
        }
    }
}
