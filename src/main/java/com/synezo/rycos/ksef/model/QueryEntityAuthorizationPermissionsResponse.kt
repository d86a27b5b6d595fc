/*
 * Serializable holder for a list of EntityAuthorizationGrant items and a hasMore Boolean, both
 * required when decoding with kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

@kotlinx.serialization.Serializable
data class QueryEntityAuthorizationPermissionsResponse(
    val authorizationGrants: List<EntityAuthorizationGrant>,
    val hasMore: Boolean,
)
