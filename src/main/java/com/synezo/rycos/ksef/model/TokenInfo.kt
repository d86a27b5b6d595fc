/*
 * Holds a token string with its expiry instant, which is serialized through a contextual
 * serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TokenInfo(
    val token: String,
    @Contextual val validUntil: Instant
)
