/*
 * Serializable holder pairing a reference number with an authentication token.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationInitResponse(
    val referenceNumber: String,
    val authenticationToken: TokenInfo
)
