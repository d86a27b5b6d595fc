/*
 * Serializable body carrying only an access token, with no refresh token.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationTokenRefreshResponse (
    val accessToken: TokenInfo
)
