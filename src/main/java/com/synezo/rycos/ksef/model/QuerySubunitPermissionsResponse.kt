/*
 * Holds a kotlinx-serializable list of subunit permissions with a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QuerySubunitPermissionsResponse(
    val permissions: List<SubunitPermission>,
    val hasMore: Boolean
)
