package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class AuthenticationTokenStatus(val value: kotlin.String) {

    Pending("Pending"),
    Active("Active"),
    Revoking("Revoking"),
    Revoked("Revoked"),
    Failed("Failed");

    /**
    * Override [toString()] to return the [value] instead of the enum variable name.
    */
    override fun toString(): kotlin.String = value

    companion object {
        /**
        * Converts the provided [data] to a [String] on success, null otherwise.
        */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is AuthenticationTokenStatus) "$data" else null

        /**
        * Returns a valid [AuthenticationTokenStatus] for [data], null otherwise.
        */
        fun decode(data: kotlin.Any?): AuthenticationTokenStatus? = data?.let {
            // Matching ignores case, so "active" decodes to Active. An enum instance matches
            // itself directly, and null or unknown input yields null instead of throwing.
            val normalizedData = "$it".lowercase()
            AuthenticationTokenStatus.entries.firstOrNull { it ->
                data == it || normalizedData == "$it".lowercase()
            }
        }
    }
}
