/*
 * Status of a too-many-requests body; decoding requires code, description and details.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class TooManyRequestsResponseStatus(
    val code: Int,
    val description: String,
    val details: List<String>
)
