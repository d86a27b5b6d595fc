/*
 * Serializable list of authentication items; a missing continuationToken decodes as null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationListResponse(
    val items: List<AuthenticationListItem>,
    val continuationToken: String? = null,
)
