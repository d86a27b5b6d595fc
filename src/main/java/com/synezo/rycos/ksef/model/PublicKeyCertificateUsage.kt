/*
 * Names the purposes a public key certificate may serve, as held in PublicKeyCertificate.usage;
 * the companion's encode and decode convert instances to and from their value strings.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: KsefTokenEncryption,SymmetricKeyEncryption
 */
@Serializable
enum class PublicKeyCertificateUsage(val value: String) {
    @SerialName(value = "KsefTokenEncryption")
    KsefTokenEncryption("KsefTokenEncryption"),
    @SerialName(value = "SymmetricKeyEncryption")
    SymmetricKeyEncryption("SymmetricKeyEncryption");

    companion object {
        /**
         * Any input that is not one of these constants, including a plain string, gives null.
         */
        fun encode(data: Any?): String? =
            when (data) {
                is PublicKeyCertificateUsage -> data.toString()
                else -> null
            }

        fun decode(data: Any?): PublicKeyCertificateUsage? {
            if (data == null) return null
            val normalizedData = data.toString().lowercase()
            // Same instance or case-insensitive value match, e.g. "ksefTokenEncryption" gives
            // KsefTokenEncryption; unknown input returns null.
            return entries.firstOrNull { data === it || normalizedData == "$it".lowercase() }
        }
    }

    override fun toString(): String = value
}
