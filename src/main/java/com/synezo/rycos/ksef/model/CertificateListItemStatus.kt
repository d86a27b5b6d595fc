package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Certificate status.
 */
@Serializable
enum class CertificateListItemStatus(val value: String) {
    /**
     * The serial name and value must stay equal, because encode writes value through toString.
     */
    @SerialName(value = "Active") Active("Active"),
    @SerialName(value = "Blocked") Blocked("Blocked"),
    @SerialName(value = "Revoked") Revoked("Revoked"),
    @SerialName(value = "Expired") Expired("Expired");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * [CertificateListItemStatus.value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] to be used as a query/field
         */
        fun encode(data: Any?): String? = if (data is CertificateListItemStatus) "$data" else null

        /**
         * Converts a [data] that represents a [CertificateListItemStatus] value back to
         * a [CertificateListItemStatus]
         */
        fun decode(data: Any?): CertificateListItemStatus? = data?.let {
            // Matching ignores case, so "blocked" or "BLOCKED" decode to Blocked. Unmatched input
            // and null give null.
            val normalizedData = "$it".lowercase()
            // An instance that is already a status is returned as is. Anything else is compared
            // through its string form.
            CertificateListItemStatus.entries.firstOrNull { status ->
                it === status || "$status".lowercase() == normalizedData
            }
        }
    }
}
