/*
 * Serializable challenge reply with string, IP and time as both Instant and milliseconds;
 * @Contextual needs a registered Instant serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationChallengeResponse(
    val challenge: String,
    @Contextual
    val timestamp: Instant,
    val timestampMs: Long,
    val clientIp: String
)
