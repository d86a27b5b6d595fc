/*
 * Serializable response pairing a list of PersonPermission entries with a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryPersonPermissionsResponse(
    val permissions: List<PersonPermission>,
    val hasMore: Boolean,
)
