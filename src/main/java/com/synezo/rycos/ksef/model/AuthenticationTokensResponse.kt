/*
 * Serializable body pairing an access token with a refresh token, both as TokenInfo.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName keys fix the JSON field names even if the properties are renamed.
 */
@Serializable
data class AuthenticationTokensResponse(

    @SerialName(value = "accessToken") val accessToken: TokenInfo,

    @SerialName(value = "refreshToken") val refreshToken: TokenInfo
)
