package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: Unspecified, Superseded, KeyCompromise
 */
@Serializable

public enum class CertificateRevocationReason(public val value: kotlin.String) {

    @SerialName(value = "Unspecified")
    Unspecified("Unspecified"),

    @SerialName(value = "Superseded")
    Superseded("Superseded"),

    @SerialName(value = "KeyCompromise")
    KeyCompromise("KeyCompromise");

    /**
     * Override [toString()][java.lang.Enum.toString] to avoid using the enum
     * variable name as the value, and instead use [CertificateRevocationReason.value] instead.
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Only an enum instance encodes; any other input, including a matching string, returns
         * null.
         */
        public fun encode(data: kotlin.Any?): kotlin.String? = entries.find { it == data }?.toString()

        /**
         * Accepts an instance or any value whose toString matches a value ignoring case, e.g.
         * "keycompromise"; null or no match returns null.
         */
        public fun decode(data: kotlin.Any?): CertificateRevocationReason? {
            // Convert input to lowercase string for case-insensitive comparison
            val normalizedData = data?.toString()?.lowercase()
            // Find matching enum entry ignoring case
            return entries.find{ data === it || normalizedData == it.toString().lowercase() }
        }
    }
}
