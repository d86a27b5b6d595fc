/*
 * Serializable holder for a list of EntityPermissionItem values and a hasMore Boolean, with
 * neither field optional during kotlinx.serialization decoding.
 */
package com.synezo.rycos.ksef.model

@kotlinx.serialization.Serializable
data class QueryEntityPermissionsResponse(
    val permissions: List<EntityPermissionItem>,
    val hasMore: Boolean,
)
