/*
 * Serializable request body whose only field, the context identifier, is optional and defaults to
 * null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class EntityPermissionsQueryRequest(
    val contextIdentifier: EntityPermissionsContextIdentifier? = null,
)
