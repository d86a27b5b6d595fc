/*
 * Holds a kotlinx-serializable list of subordinate entity roles with a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QuerySubordinateEntityRolesResponse(
    val roles: List<SubordinateEntityRole>,
    val hasMore: Boolean
)
