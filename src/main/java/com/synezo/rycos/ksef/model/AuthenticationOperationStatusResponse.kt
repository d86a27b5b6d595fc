package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Response containing details about authentication operation status */
@Serializable
data class AuthenticationOperationStatusResponse(
    @Contextual
    val startDate: Instant,
    @Deprecated("This property is deprecated.")
    @Contextual
    val authenticationMethod: AuthenticationMethod,
    val authenticationMethodInfo: AuthenticationMethodInfo,
    val status: StatusInfo,
    val isTokenRedeemed: Boolean? = null,
    @Contextual
    val lastTokenRefreshDate: Instant? = null,
    @Contextual
    val refreshTokenValidUntil: Instant? = null,
)
