/*
 * Serializable holder for a list of EntityRole values and a hasMore Boolean, both of which must be
 * present when decoding with kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

@kotlinx.serialization.Serializable
data class QueryEntityRolesResponse(
    val roles: List<EntityRole>,
    val hasMore: Boolean,
)
