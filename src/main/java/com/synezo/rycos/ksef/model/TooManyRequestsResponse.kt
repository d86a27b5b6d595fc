/*
 * Decodes a too-many-requests body whose one field, status, is required.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class TooManyRequestsResponse(
    val status: TooManyRequestsResponseStatus
)
