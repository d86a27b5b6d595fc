/*
 * Holds session items and a nullable continuation token, defaulting to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * The default lets kotlinx.serialization decode input that omits continuationToken.
 */
@Serializable
data class SessionsQueryResponse(
    val sessions: List<SessionsQueryResponseItem>,
    val continuationToken: String? = null
)
