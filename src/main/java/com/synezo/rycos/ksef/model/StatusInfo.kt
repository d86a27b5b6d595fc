/*
 * Serializable status record: numeric code, description, and optional details defaulting to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class StatusInfo(
    val code: Int,
    val description: String,
    val details: List<String>? = null,
)
