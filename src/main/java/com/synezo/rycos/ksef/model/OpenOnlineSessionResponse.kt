/*
 * Serializable online-session reply with a reference number and a validUntil Instant, read through
 * a contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class OpenOnlineSessionResponse(
    val referenceNumber: String,
    @Contextual val validUntil: Instant,
)
