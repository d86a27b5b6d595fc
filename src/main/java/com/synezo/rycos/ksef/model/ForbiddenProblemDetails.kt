/*
 * Serializable problem-details body; title, status, detail and reasonCode are required, others
 * default to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ForbiddenProblemDetails(
    val title: String,
    val status: Int,
    val detail: String,
    val reasonCode: String,
    val instance: String? = null,
    @Contextual
    val security: Map<String, JsonElement?>? = null,
    val traceId: String? = null,
)
