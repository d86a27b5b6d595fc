/*
 * Holds one deserialized page of EU entity permissions and a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryEuEntityPermissionsResponse(
    val permissions: List<EuEntityPermission>,
    val hasMore: Boolean,
)
