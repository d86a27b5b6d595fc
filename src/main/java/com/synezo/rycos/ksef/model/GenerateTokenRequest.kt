/*
 * Pairs a permission list with a description; each TokenPermissionType is serialized by a
 * serializer looked up contextually at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class GenerateTokenRequest(
    val permissions: List<@Contextual TokenPermissionType>,
    val description: String,
)
