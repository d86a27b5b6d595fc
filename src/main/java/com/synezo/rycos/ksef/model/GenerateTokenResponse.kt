/*
 * Holds a reference number and token string, decodable through kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class GenerateTokenResponse(
    val referenceNumber: String,
    val token: String,
)
