/*
 * Serializable response pairing a list of PersonalPermission entries with a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryPersonalPermissionsResponse(
    val permissions: List<PersonalPermission>,
    val hasMore: Boolean,
)
