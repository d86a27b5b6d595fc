/*
 * Holds one authentication entry for kotlinx.serialization; the optional token fields default to
 * null when absent. Each @Contextual property, the Instants and authenticationMethod, needs a
 * serializer registered in the active SerializersModule, or decoding fails.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Element listy uwierzytelnien.
 */
@Serializable
public data class AuthenticationListItem(
    @Contextual
    public val startDate: Instant,
    @Deprecated(message = "This property is deprecated.")
    @Contextual
    public val authenticationMethod: AuthenticationMethod,
    public val authenticationMethodInfo: AuthenticationMethodInfo,
    public val status: StatusInfo,
    public val referenceNumber: String,
    public val isTokenRedeemed: Boolean? = null,
    @Contextual
    public val lastTokenRefreshDate: Instant? = null,
    @Contextual
    public val refreshTokenValidUntil: Instant? = null,
    public val isCurrent: Boolean? = null,
) {
    /**
     * An empty companion still lets callers reach the plugin-generated serializer() and attach
     * extension functions.
     */
    public companion object;
}
